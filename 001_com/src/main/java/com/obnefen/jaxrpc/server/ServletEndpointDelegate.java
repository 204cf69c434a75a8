/*
 * Runs JAX-RPC operations on a plain Java class that implements a servlet-based port component. At
 * construction, the servlet named by the port component's reference is looked up in the web
 * application, and its class is loaded through the thread context class loader. One instance is
 * created, and that single instance serves every later call. Each invoke calls the
 * ServiceLifecycle init with the endpoint context if the instance supports it, finds the operation
 * by local name and parameter classes, and calls it through invokeMethod, followed by destroy.
 * Reflection failures are printed and leave the result null.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.o;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * It handles the case, when a JAX-RPC Service is made of a Servlet.
 */
public class ServletEndpointDelegate implements EndpointDelegate
{

  /**
   * The JAX-RPC Portcomponent.
   */
  protected PortComponent portComponent;

  protected WebApplication webApplication;

  /**
   * The implementation class
   */
  protected Object componentObject;

  /**
   * The WSDL MetaModel.
   */
  protected a_2 wsdlMetaModel;

  /**
   * Context info. For accessing the servlet context from a Servlet
   * component with the new API.
   */
  protected ServletEndpointContext servletEndpointContext;

  /**
   * Whether the component implements <code>javax.xml.rpc.server.ServiceLifecycle</code>;
   * if so, its init and destroy methods are called around each invocation.
   */
  protected boolean implementsServiceLifecycleInterface;

  /**
   * For a web component it is also needed to get the container informations
   * like the deployment descriptor.
   * 
   * @param portComponent
   *          The jaxrpc portcomponent object
   */
  public ServletEndpointDelegate(PortComponent portComponent, WebApplication webApplication,
      a_2 wsdlMetaModel, ServletEndpointContext servletEndpointContext)
  {
    this.portComponent = portComponent;
    this.webApplication = webApplication;
    this.wsdlMetaModel = wsdlMetaModel;
    this.servletEndpointContext = servletEndpointContext;

    init();
  }

  /**
   * Get the service implementation class.
   */
  protected void init()
  {
    ServletComponent servletComponent = null;

    String servletName = ((ServletReference) portComponent.getServiceImplBeanRef())
        .getServletName();
    ServletComponent[] servletComponentArray = (ServletComponent[]) webApplication
        .selectModelElements(new NameTypePredicate(servletName, ServletComponent.class),
            new ServletComponent[0]);

    // Only a single element matching both the servlet name and the ServletComponent type is taken.
    if (servletComponentArray.length == 1)
    {
      servletComponent = servletComponentArray[0];
    }
    String componentClassName = servletComponent.getClassname();

    try
    {
      // Passing true runs the class's static initializers now, and the context loader of the
      // constructing thread must be able to see the web application's classes.
      Class componentClass = Class.forName(componentClassName, true, Thread.currentThread()
          .getContextClassLoader());
      // newInstance needs an accessible no-argument constructor; if loading or creation fails, the
      // error is printed and componentObject stays null.
      componentObject = componentClass.newInstance();

      // Checked once here, so the init and destroy calls in both invoke methods depend on the type
      // of this one instance.
      implementsServiceLifecycleInterface = (componentObject instanceof ServiceLifecycle);
    }
    catch (ClassNotFoundException e1)
    {
      e1.printStackTrace();
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }

  }

  public Object invoke(QName operationName, Object[] arguments, o[] outParameters)
  {
    // Lifecylce of an Endpoint Service Instance is here

    if (implementsServiceLifecycleInterface)
    {
      try
      {
        // getDeclaredMethod finds only methods declared by the component class itself, matching
        // ServiceLifecycle.init(Object); an inherited init raises NoSuchMethodException, which is
        // printed and the call proceeds without init. With a null message info, an exception
        // thrown by init is also only printed.
        invokeMethod(componentObject.getClass().getDeclaredMethod("init", new Class[]
        {
          Object.class
        }), new Object[]
        {
          servletEndpointContext
        }, null);
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e)
      {
        e.printStackTrace();
      }
    }

    Class[] javaClasses = new Class[arguments.length];
    for (int i = 0; i < outParameters.length; i++)
    {
      // When a parameter carries no XML type, its element name is used as the key into the type
      // repository.
      QName xmlType = outParameters[i].getType();
      if (xmlType == null)
      {
        xmlType = outParameters[i].getElementName();
      }
      javaClasses[i] = wsdlMetaModel.getTypeRepository().getJavaClassFromXmlType(xmlType);
    }

    Object ret = null;
    try
    {
      // The operation is matched by the local part of its QName and by exact parameter classes, so
      // overloads are told apart only by those classes.
      ret = invokeMethod(componentObject.getClass().getDeclaredMethod(
          operationName.getLocalPart(), javaClasses), arguments, null);
    }
    catch (SecurityException e1)
    {
      e1.printStackTrace();
    }
    catch (NoSuchMethodException e1)
    {
      e1.printStackTrace();
    }
    if (implementsServiceLifecycleInterface)
    {
      try
      {
        invokeMethod(componentObject.getClass().getDeclaredMethod("destroy", new Class[]
        {}), new Object[]
        {}, null);
      }
      catch (SecurityException e1)
      {
        e1.printStackTrace();
      }
      catch (NoSuchMethodException e1)
      {
        e1.printStackTrace();
      }
    }
    return ret;
  }

  public ResponseOperation invoke(RequestOperation messageInfo)
  {
    // Lifecylce of an Endpoint Service Instance is here

    if (implementsServiceLifecycleInterface)
    {
      try
      {
        invokeMethod(componentObject.getClass().getDeclaredMethod("init", new Class[]
        {
          Object.class
        }), new Object[]
        {
          servletEndpointContext
        }, null);
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e)
      {
        e.printStackTrace();
      }
    }

    // Here the signature comes ready-made with the request, so no XML type mapping is needed.
    Class[] javaClasses = messageInfo.getOperationSignature();
    Object[] parameters = messageInfo.getParameters();
    Object ret = null;
    try
    {
      // The request is passed as message info, so an exception thrown by the operation is recorded
      // on it as the operation exception instead of being printed.
      ret = invokeMethod(componentObject.getClass().getDeclaredMethod(
          messageInfo.getOperationQName().getLocalPart(), javaClasses), parameters, messageInfo);
    }
    catch (SecurityException e1)
    {
      e1.printStackTrace();
    }
    catch (NoSuchMethodException e1)
    {
      e1.printStackTrace();
    }

    ResponseOperation responseMessageInfo = new ResponseOperation(messageInfo);
    responseMessageInfo.setReturnValue(ret);
    // The same array that was passed to the call is stored as the response's parameter values.
    responseMessageInfo.setParameterValues(parameters);

    if (implementsServiceLifecycleInterface)
    {
      try
      {
        // An exception thrown by destroy is recorded on the response, not on the request.
        invokeMethod(componentObject.getClass().getDeclaredMethod("destroy", new Class[]
        {}), new Object[]
        {}, responseMessageInfo);
      }
      catch (SecurityException e1)
      {
        e1.printStackTrace();
      }
      catch (NoSuchMethodException e1)
      {
        e1.printStackTrace();
      }
    }
    return responseMessageInfo;
  }

  /**
   * Invokes the given method on the component object. An exception thrown by
   * the method is stored as operation exception in the message info, if one is given.
   * 
   * @param methodToExecute
   * @param arguments
   * @param messageInfo
   */
  protected Object invokeMethod(Method methodToExecute, Object[] arguments, MessageBase messageInfo)
  {
    // ret stays null whenever the call fails, so a caller cannot tell a failure from a method that
    // returned null.
    Object ret = null;

    try
    {
      ret = methodToExecute.invoke(componentObject, arguments);
    }
    catch (SecurityException e2)
    {
      e2.printStackTrace();
    }
    catch (IllegalArgumentException e2)
    {
      e2.printStackTrace();
    }
    catch (IllegalAccessException e2)
    {
      e2.printStackTrace();
    }
    catch (InvocationTargetException e2)
    {
      Throwable t = e2.getTargetException();

      // Only Exception targets are recorded, and only when a message info is given; an Error, or
      // any exception when messageInfo is null, is printed and discarded.
      if (t != null && t instanceof Exception && messageInfo != null)
      {
        messageInfo.setOperationException((Exception) t);
      }
      else
      {
        e2.printStackTrace();
      }
    }

    return ret;
  }

}
