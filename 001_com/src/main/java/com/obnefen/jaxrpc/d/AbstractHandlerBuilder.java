/*
 * Builds a HandlerChainImpl, either by wrapping an existing chain or by turning handler
 * descriptors into live handlers. From the descriptor array, only entries whose port name is null
 * or equals the given port are kept. Each kept entry's class is instantiated through its no-arg
 * constructor. It is then initialised with a HandlerInfo holding its init parameters, SOAP header
 * QNames and class, and appended in array order. Reflection failures are printed and that handler
 * is skipped, while the rest of the array is still processed.
 */
package com.obnefen.jaxrpc.d;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.QNameWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.log4j.Category;

public abstract class AbstractHandlerBuilder implements com.obnefen.jaxrpc.b.b
{

   private static final Category log = Category.getInstance(AbstractHandlerBuilder.class);
   protected HandlerChainImpl handlerChain;
   protected String portName;
   
   /**
    * Wraps the given chain as it is, without filtering or initialising its handlers.
    */
   public AbstractHandlerBuilder(HandlerChainImpl handlerChain)
   {
      this.handlerChain = handlerChain;
   }
   
   public AbstractHandlerBuilder(JAXRPCHandler[] handlers, String portName)
   {
      handlerChain = new HandlerChainImpl();
      for(int i = 0; i < handlers.length; i++)
      {
         JAXRPCHandler handler = handlers[i];
         
         String p = handler.getPortName();
         // A descriptor without a port name applies to every port; the comparison uses the
         // constructor parameter, not the portName field.
         if(p == null || p.equals(portName))
         {
            Class handlerClass = handler.getHandlerClass();
            
            try
            {
               //Create an HandlerInfo
               HandlerInfo handlerInfo = new HandlerInfo();
               handlerInfo.setHandlerConfig(getInitParams(handler));
               handlerInfo.setHeaders(getSOAPHeaders(handler));
               handlerInfo.setHandlerClass(handler.getHandlerClass());
               
               //instantiate handler and init
               Object instance = handlerClass.newInstance();
               
               // The instance is created before this check, so a class that is not a Handler is
               // still constructed and then dropped with a warning.
               if(instance instanceof Handler)
               {
                  Class[] params = new Class[] {HandlerInfo.class};
                  // init is called reflectively; if it throws, the exception arrives as
                  // InvocationTargetException and is printed, and the handler stays out of the
                  // chain because add has not run yet.
                  Method m = Handler.class.getMethod("init", params);
                  m.invoke(instance, new Object[] {handlerInfo});
                  
                  if(log.isDebugEnabled()) log.debug("Adding handler: " + handler.getName());
                  
                  handlerChain.add(instance);
               }
               else
               {
                  log.warn("The handler: " + handler.getName() + " does not implement the javax.xml.rpc.handler.Handler interface. Ignoring the handler.");
               }
               
            } catch (InstantiationException e)
            {
               e.printStackTrace();
            } catch (IllegalAccessException e)
            {
               e.printStackTrace();
            } catch (SecurityException e)
            {
               e.printStackTrace();
            } catch (NoSuchMethodException e)
            {
               e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
               e.printStackTrace();
            } catch (InvocationTargetException e)
            {
               e.printStackTrace();
            }
         }
      }
   }
   
   protected Map getInitParams(JAXRPCHandler handler)
   {
      Map params = new HashMap();
      
      JAXRPCHandlerInitParam[] initParams = handler.getJAXRPCHandlerInitParams();
      for(int i = 0; i < initParams.length; i++)
      {
         JAXRPCHandlerInitParam param = initParams[i];
         // When parameter names repeat, the value of the last one in the array wins.
         params.put(param.getName(), param.getValue());
      }
      
      return params;
   }
   
   protected QName[] getSOAPHeaders(JAXRPCHandler handler)
   {
      QNameWrapper[] wrappers = handler.getSOAPHeaders();
      
      QName[] headers = new QName[wrappers.length];
      
      for(int i = 0; i < wrappers.length; i++)
      {
         // Headers keep the order of the descriptor's wrappers, with one QName per wrapper.
         headers[i] = wrappers[i].asQName();
      }
      
      return headers;
   }
   
}
