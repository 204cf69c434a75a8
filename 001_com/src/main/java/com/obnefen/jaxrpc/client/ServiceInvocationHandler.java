/*
 * Dispatches calls made on a dynamic proxy according to the interface that declares the invoked
 * method. Calls declared by javax.xml.rpc.Service go to a plain instance, and calls declared by
 * the configured service interface go to an instance of the configured implementation class. For a
 * plain instance, the superclass of the implementation class is used, unless the class is
 * WSService itself. Both instances are created lazily on first use, cast to WSService, and given
 * the metamodel and the web service reference before they are returned. executeMethod forwards a
 * call reflectively only when the target's own class declares the method, and returns null
 * otherwise.
 */
package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Category;

/**
 * The Service invocation handler intercepts all method invocations on the Service interface 
 * and on the generated derivate classes.
 */
public class ServiceInvocationHandler implements InvocationHandler
{
   
   private static final Category log = Category.getInstance(ServiceInvocationHandler.class);

   /**
    * Handed unchanged to setMetaModel on every service instance this handler creates.
    */
   protected a_2 wsdlMetaModel;
   
   protected String serviceInterfaceName;
   protected String serviceInterfaceImplName;
   
   /**
    * Each instance field is filled on first use and then reused: generatedServiceInstance serves
    * the service interface, and serviceInstance serves javax.xml.rpc.Service.
    */
   protected Object generatedServiceInstance;
   protected Object serviceInstance;
   
   protected WebServiceReference webServiceRef;
   
   public ServiceInvocationHandler(a_2 wsdlMetaModel, String serviceInterfaceName, WebServiceReference webServiceRef)
   {
      this.wsdlMetaModel = wsdlMetaModel;
      this.serviceInterfaceName = serviceInterfaceName;      
      // webServiceRef must be non-null here; the name of its implementation class is read once and
      // loaded only when an instance is first needed.
      this.serviceInterfaceImplName = webServiceRef.getServiceInterfaceImpl();
      this.webServiceRef = webServiceRef;
   }
   
   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
   {
      String className = method.getDeclaringClass().getName();      
      // Dispatch looks only at the declaring class of the method, so methods declared by
      // java.lang.Object or by any other type fall through and return null.
      if("javax.xml.rpc.Service".equals(className))
      {
         return executeMethod(getServiceInstance(false), method, args);
      }
      else if(className.equals(serviceInterfaceName))      
      {
         return executeMethod(getServiceInstance(true), method, args);
      }
        
      return null;
   }
   
   protected Object getServiceInstance(boolean generatedClass)
   {
      if(generatedClass)
      {
         if(generatedServiceInstance != null)
         {
            return generatedServiceInstance;
         }
      }
      else if(serviceInstance != null)
      {
         return serviceInstance;
      }
 
      // The implementation class is resolved through the current thread's context class loader,
      // not through the loader of this class.
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      
      if(log.isDebugEnabled()) log.debug(serviceInterfaceImplName);
      
      try
      {
         Class clazz = Class.forName(serviceInterfaceImplName, true, cl);
         if(generatedClass)
         {
            generatedServiceInstance = clazz.newInstance();
            
            WSService wrapper = (WSService)generatedServiceInstance;
            wrapper.setMetaModel(wsdlMetaModel);
            wrapper.setWebServiceRef(webServiceRef);

            return generatedServiceInstance;
         }
         else
         {
            if(log.isDebugEnabled()) log.debug(clazz.getName());
            
            //Plain Service calls are served by the superclass of the generated implementation
            if(!clazz.getName().equals("com.obnefen.jaxrpc.client.WSService"))
            {
               // The superclass is instantiated through its no-arg constructor and must itself be
               // castable to WSService for the cast below to succeed.
               Class superClass = clazz.getSuperclass();
               if(log.isDebugEnabled()) log.debug(superClass.getName());
               serviceInstance = superClass.newInstance();
            }
            else
            {
               serviceInstance = clazz.newInstance();
            }
            
            WSService wrapper = (WSService)serviceInstance;
            wrapper.setMetaModel(wsdlMetaModel);
            wrapper.setWebServiceRef(webServiceRef);                        
         }
      }
      catch (ClassNotFoundException e)
      {
         log.error(e);
      }
      catch (InstantiationException e)
      {
         log.error(e);
      }
      catch (IllegalAccessException e)
      {
         log.error(e);
      }
                        
      // After a logged failure, control falls through to here and returns whatever serviceInstance
      // holds, which is null if no plain instance was ever created.
      return serviceInstance;
   }
       
   /**
    * Executes the method, if it is declared in the actual class of the target.
    * 
    * @param self The target instance
    * @param method The method to find
    * @param args The parameters of the method
    * @return The result of the method invocation
    * @throws Throwable If the invoked method throws an exception
    */
   protected Object executeMethod(Object self, Method method, Object[] args) throws Throwable
   {
      // getDeclaredMethod sees only methods declared by the target's own class, so a method
      // inherited from a superclass ends in a logged NoSuchMethodException and a null result
      // instead of being invoked.
      Class clazz = self.getClass();
      try
      {
         clazz.getDeclaredMethod(method.getName(), method.getParameterTypes());
         return method.invoke(self, args);
      }
      catch (SecurityException e)
      {
         log.error(e);
      }
      catch (NoSuchMethodException e)
      {
         log.error(e);
      }
      catch (IllegalArgumentException e)
      {
         log.error(e);
      }
      catch (IllegalAccessException e)
      {
         log.error(e);
      }
      catch (InvocationTargetException e)
      {
         // The invoked method's own exception is rethrown unwrapped, so the proxy caller sees it
         // rather than the reflective wrapper.
         throw e.getTargetException();
      }
      
      return null;
      
   }
}
