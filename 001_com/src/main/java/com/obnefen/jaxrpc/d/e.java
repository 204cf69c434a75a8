package com.obnefen.jaxrpc.d;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * The message context handed to the JAX-RPC handlers and the endpoint: the SOAP message of the
 * current direction and a set of properties that lives for the whole exchange.
 */
public class e implements SOAPMessageContext
{
   protected Map properties = new HashMap();
   protected SOAPMessage message;
   protected String[] roles = new String[0];

   public e()
   {
   }

   public e(SOAPMessage message, String[] roles)
   {
      this.message = message;
      if (roles != null)
         this.roles = roles;
   }

   public SOAPMessage getMessage()
   {
      return message;
   }

   public void setMessage(SOAPMessage message)
   {
      this.message = message;
   }

   public String[] getRoles()
   {
      return roles;
   }

   public void setProperty(String name, Object value)
   {
      properties.put(name, value);
   }

   public Object getProperty(String name)
   {
      return properties.get(name);
   }

   public void removeProperty(String name)
   {
      properties.remove(name);
   }

   public boolean containsProperty(String name)
   {
      return properties.containsKey(name);
   }

   public Iterator getPropertyNames()
   {
      return properties.keySet().iterator();
   }
}
