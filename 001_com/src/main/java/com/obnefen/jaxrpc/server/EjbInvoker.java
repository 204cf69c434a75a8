/*
 * Runs a JAX-RPC request operation against the service endpoint class of a stateless session EJB.
 * The constructor stores its inputs and takes the invocation factory from the web application. It
 * then calls init, which finds the bean by the port's EJB link name. invoke looks up the method
 * and preinvokes the bean's singleton object ID. It then runs an invocation block that carries the
 * message context and wraps the result or exception in a ResponseOperation.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.metamodel.EjbMOPStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.o;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

public class EjbInvoker implements EndpointDelegate
{
	protected PortComponent							portComponent;
	protected a_2									wsdlMetaModel;
	protected EjbWebserviceWebApplication			ejbWebserviceWebApplication;
	protected EjbMOPStatelessSessionComponent		statelessSessionEJB;
	protected bFactory								invocationFactory;
	protected MessageContext						messageContext;

	public EjbInvoker(PortComponent portComponent, a_2 wsdlMetaModel, EjbWebserviceWebApplication ejbWebserviceWebApplication, MessageContext messageContext)
	{
		this.portComponent = portComponent;
		this.wsdlMetaModel = wsdlMetaModel;
		this.ejbWebserviceWebApplication = ejbWebserviceWebApplication;
		this.invocationFactory = ejbWebserviceWebApplication.getInvocationFactory();
		this.messageContext = messageContext;
		// init must come after the field assignments because it reads portComponent and
		// ejbWebserviceWebApplication. The cast inside it requires the port's service
		// implementation reference to be a WebServiceEjbReference.
		init();
	}

	protected void init()
	{
		WebServiceEjbReference ref = (WebServiceEjbReference) portComponent.getServiceImplBeanRef();
		String ejbLinkName = ref.getEjbLinkName();

		statelessSessionEJB = ejbWebserviceWebApplication.findEJB(ejbLinkName);
	}

	public Object invoke(QName operationQName, Object[] parameters, o[] headerHandlers)
	{
		return null;
	}

	public ResponseOperation invoke(RequestOperation request)
	{
		Class[] signature = request.getOperationSignature();
		Object[] parameterValues = request.getParameters();
		QName operationQName = request.getOperationQName();
		// The QName's local part is the Java method name, so an operation {ns}getQuote maps to
		// getQuote with the request's exact parameter classes.
		String methodName = operationQName.getLocalPart();
		Class serviceClass = statelessSessionEJB.getServiceEndpointClass();
		Method method = null;

		try
		{
			// getMethod finds only public methods; if lookup fails, the caller gets null instead
			// of a response.
			method = serviceClass.getMethod(methodName, signature);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		Object operationSelector = invocationFactory.getSelector(serviceClass, method);

		// Converting to singletonObjectID ...
		com.obnefen.eas.api.comm.d objectID = statelessSessionEJB.getSingletonObjectID();

		com.obnefen.eas.api.comm.d invocationContext;
		try
		{
			// A preinvoke failure also yields null, before any response is built.
			invocationContext = invocationFactory.preinvoke(objectID);
		} catch (com.obnefen.eas.api.comm.e ex)
		{
			ex.printStackTrace();
			return null;
		}

		ResponseOperation response = new ResponseOperation(request);
		response.setParameterValues(parameterValues);

		com.obnefen.eas.api.comm.i invBlock = (com.obnefen.eas.api.comm.i) invocationFactory.createInvocationBlock(
				invocationContext, operationSelector);
		invBlock.setMessageContext(messageContext);
		try
		{
			Object result = invBlock.invoke(parameterValues);
			response.setReturnValue(result);
		}
		catch (ThreadDeath td)
		{
			// ThreadDeath is rethrown so thread termination is not recorded as an operation fault.
			throw td;
		}
		catch (Exception e)
		{
			response.setOperationException(e);
		}
		catch (Throwable t)
		{
			// Errors and other non-Exception throwables reach the client as a RemoteException
			// carrying the method name.
			RemoteException re = new RemoteException(methodName, t);
			response.setOperationException(re);
		}
		finally
		{
			// This runs for every outcome, including the rethrown ThreadDeath.
			invBlock.finishedMarshallingReturnValue();
		}

		return response;
	}
}
