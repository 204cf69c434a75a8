/*
 * Holds handlers as a plain list and runs them in list order for requests, and in reverse order
 * for responses and faults. A SOAPFaultException from a handler propagates unchanged and the
 * handler stays in the list. Any other runtime exception destroys that handler, removes it from
 * the list, and is rethrown wrapped in a JAXRPCException, which also stops the handlers after it.
 * Every handle method returns false whatever the handlers return.
 */
package com.obnefen.jaxrpc.d;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;

/**
 * The handler chain is executed for every request that is made if 
 * handlers are registered. 
 */
public class HandlerChainImpl extends ArrayList implements HandlerChain
{
   private static final Category log = Category
         .getInstance(HandlerChainImpl.class);
   protected String[] roles;
   protected int currentRequestIndex = 0;

   /**
    * Configuration passed to init is ignored, and roles are only stored and returned, never
    * consulted when handlers run.
    */
   public void init(Map arg0)
   {
   }

   public void destroy()
   {
   }

   public void setRoles(String[] roles)
   {
      this.roles = roles;
   }

   public String[] getRoles()
   {
      return roles;
   }

   public boolean handleRequest(MessageContext messageContext)
   {
      // The value each handler returns is ignored, so a false from one handler does not stop the
      // handlers after it.
      for (int i = 0; i < size(); i++)
      {
    	  
         Handler h = (Handler) get(i);
         if(log.isDebugEnabled()) log.debug("Request " + h.getClass().getName());
         try
         {
            h.handleRequest(messageContext);
         } catch (RuntimeException e)
         {
            // The SOAP fault passes through with the handler kept; every other runtime exception
            // first removes the failing handler, so later calls run without it.
            if (e instanceof SOAPFaultException)
            {
               throw e;
            } else
            {
               h.destroy();
               remove(h);
               throw new JAXRPCException(
                     "Runtime Exception thrown while processing handleRequest on " +
                     h.getClass().getName(),
                     e);
            }
         }
      }

      return false;
   }

   public boolean handleResponse(MessageContext messageContext)
   {
      // Reverse order: with three handlers, i takes the values 3, 2 and 1, and get(i - 1) visits
      // indices 2, 1 and 0. An empty chain skips the loop and returns false.
      for (int i = size(); i > 0; i--)
      {
         Handler h = (Handler) get(i - 1);
         if(log.isDebugEnabled()) log.debug("Response " + h.getClass().getName());
         try
         {
            h.handleResponse(messageContext);
         } catch (RuntimeException e)
         {
            if (e instanceof SOAPFaultException)
            {
                throw e;
            } else
            {
               h.destroy();
               remove(h);
               throw new JAXRPCException(
                     "Runtime Exception thrown while processing handleResponse on " +
                     h.getClass().getName(),
                     e);
            }
         }
      }

      return false;
   }

   public boolean handleFault(MessageContext messageContext)
   {
      // Faults walk the list in the same reverse order as responses, with the same removal rule
      // for failing handlers.
      for (int i = size(); i > 0; i--)
      {
         Handler h = (Handler) get(i - 1);
         if(log.isDebugEnabled()) log.debug("Fault " + h.getClass().getName());
         try
         {
            h.handleFault(messageContext);
         } catch (RuntimeException e)
         {
            if (e instanceof SOAPFaultException)
            {
                throw e;
            } else
            {
               h.destroy();
               remove(h);
               throw new JAXRPCException(
                     "Runtime Exception thrown while processing handleFault on " +
                     h.getClass().getName(),
                     e);
            }
         }
      }
      return false;
   }
}
