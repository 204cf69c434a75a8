package com.obnefen.jaxrpc.d;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;

import java.io.InputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Runs the server side handler chain of a port component. For the request it reads
 * "requestInputStream" and puts the handled message back there; for the response it handles
 * "soapResponse", as a fault when "operationException" is set. The message context is kept under
 * "soapMessageContext" for the endpoint.
 */
public class d extends SAAJHandlerBuilder
{
   public d(JAXRPCHandler[] handlers)
   {
      // the handlers of a port component apply to that port only, so none is filtered out
      super(handlers, null);
   }

   public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a context)
   {
      e messageContext = (e) context.get("soapMessageContext");
      if (messageContext == null)
      {
         messageContext = new e(null, handlerChain.getRoles());
         context.put("soapMessageContext", messageContext);
      }

      if ("request".equals(context.get("handlerType")))
      {
         SOAPMessage request = readMessage((InputStream) context.get("requestInputStream"),
               (String) context.get("Content-Type"));
         messageContext.setMessage(request);
         handlerChain.handleRequest(messageContext);
         SOAPMessage handled = messageContext.getMessage();
         context.put("requestInputStream", asStream(writeMessage(handled)));
         context.put("Content-Type", contentTypeOf(handled));
      }
      else
      {
         byte[] response = (byte[]) context.get("soapResponse");
         if (response == null)
            return context;
         messageContext.setMessage(readMessage(asStream(response), "text/xml; charset=utf-8"));
         if (context.get("operationException") != null)
            handlerChain.handleFault(messageContext);
         else
            handlerChain.handleResponse(messageContext);
         context.put("soapResponse", writeMessage(messageContext.getMessage()));
      }
      return context;
   }
}
