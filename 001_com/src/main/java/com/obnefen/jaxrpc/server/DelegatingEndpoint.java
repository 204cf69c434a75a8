/*
 * Chooses, once at construction, the concrete endpoint delegate that serves a port component, and
 * forwards both invoke forms to it unchanged. A servlet implementation reference yields a
 * ServletEndpointDelegate built from the whole servlet endpoint context. An EJB reference yields
 * an EjbInvoker, which needs the web application to be an EjbWebserviceWebApplication and receives
 * only the message context.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.J2EEComponentReference;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.o;

import javax.xml.namespace.QName;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * Implementation of the EndpointDelegate interface, that is able to delegate
 * the calls to the implementation class.
 */
public class DelegatingEndpoint implements EndpointDelegate
{
  
  /**
   * The JAX-RPC Portcomponent.
   */
  protected PortComponent portComponent;
  
  protected EndpointDelegate delegate;
  
  /**
	 * The WSDL MetaModel.
	 */
	protected a_2 wsdlMetaModel;
  
  /**
   * The web service can be implemented by a servlet or an ejb.
   * @param portComponent The jaxrpc portcomponent object
   */
  public DelegatingEndpoint(PortComponent portComponent,
      WebApplication webApplication,
      a_2 wsdlMetaModel, 
      ServletEndpointContext servletEndpointContext)
  {
    this.portComponent = portComponent;
		this.wsdlMetaModel = wsdlMetaModel;
    
    J2EEComponentReference j2eeComponentRef = portComponent.getServiceImplBeanRef();
    if (j2eeComponentRef instanceof  ServletReference)
    {
      delegate = new ServletEndpointDelegate(portComponent, 
          webApplication,
          wsdlMetaModel, 
          servletEndpointContext);
    }
    else if (j2eeComponentRef instanceof WebServiceEjbReference)
    {
      // This cast throws ClassCastException if an EJB-backed port is deployed in a web application
      // of another type.
      delegate = new EjbInvoker(portComponent, wsdlMetaModel,
          (EjbWebserviceWebApplication)webApplication,
          servletEndpointContext.getMessageContext());
    }
  }
  
  /**
   * Neither overload adds behavior, so lifecycle handling and error reporting are entirely those
   * of the chosen delegate.
   */
  public Object invoke(QName operationName, Object[] arguments,
      o[] outParameters)
  {
    return delegate.invoke(operationName, arguments, outParameters);
  }
  
  public ResponseOperation invoke(RequestOperation messageInfo)
  {
    return delegate.invoke(messageInfo);
  }
}
