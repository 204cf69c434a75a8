/*
 * Wraps the handler chain of one port. handleMessage turns the bytes or stream in the handler
 * context into a SAAJ message, runs the chain's handleRequest, handleResponse or handleFault on
 * it, and writes the possibly changed message back under the same key.
 */
package com.obnefen.jaxrpc.d;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;

import java.io.InputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Runs the client side handler chain of a port. For the request it handles "soapRequest"; for
 * the response it handles "responseInputStream", as a fault when "exceptionOccurred" is set.
 */
public class a_2 extends SAAJHandlerBuilder
{
   protected e messageContext;

   public a_2(JAXRPCHandler[] handlers, String portName)
   {
      super(handlers, portName);
      // One message context for the life of this builder, so properties a handler sets on the
      // request are still there for the response and for later exchanges through the same builder.
      messageContext = new e(null, handlerChain.getRoles());
   }

   public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a context)
   {
      if ("request".equals(context.get("handlerType")))
      {
         byte[] request = (byte[]) context.get("soapRequest");
         // The request is read as plain text/xml, so it is parsed without attachments.
         messageContext.setMessage(readMessage(asStream(request), "text/xml; charset=utf-8"));
         handlerChain.handleRequest(messageContext);
         context.put("soapRequest", writeMessage(messageContext.getMessage()));
      }
      else
      {
         // The received Content-Type is passed on so that a multipart response keeps its
         // attachments.
         SOAPMessage response = readMessage((InputStream) context.get("responseInputStream"),
               (String) context.get("Content-Type"));
         messageContext.setMessage(response);
         Boolean fault = (Boolean) context.get("exceptionOccurred");
         // A missing flag counts as a normal response.
         if (fault != null && fault.booleanValue())
            handlerChain.handleFault(messageContext);
         else
            handlerChain.handleResponse(messageContext);
         SOAPMessage handled = messageContext.getMessage();
         // Reading consumed the original stream, so a fresh stream and the handled message's
         // content type replace both entries.
         context.put("responseInputStream", asStream(writeMessage(handled)));
         context.put("Content-Type", contentTypeOf(handled));
      }
      return context;
   }
}
