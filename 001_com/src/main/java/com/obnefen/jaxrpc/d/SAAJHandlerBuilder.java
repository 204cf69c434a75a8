package com.obnefen.jaxrpc.d;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Runs a handler chain over the SOAP messages of the message context. The encoded message is
 * turned into a SAAJ message for the handlers and written back afterwards, so handlers may change
 * it. "handlerType" in the context says whether the request or the response is handled.
 */
public abstract class SAAJHandlerBuilder extends AbstractHandlerBuilder
{
   public SAAJHandlerBuilder(JAXRPCHandler[] handlers, String portName)
   {
      super(handlers, portName);
   }

   /**
    * Reads a SOAP message, with attachments if the content type is multipart.
    */
   protected SOAPMessage readMessage(InputStream in, String contentType)
   {
      try
      {
         MimeHeaders headers = new MimeHeaders();
         headers.addHeader("Content-Type", contentType == null ? "text/xml; charset=utf-8" : contentType);
         return MessageFactory.newInstance().createMessage(headers, in);
      }
      catch (SOAPException e)
      {
         throw new JAXRPCException("Could not read the SOAP message for the handlers", e);
      }
      catch (IOException e)
      {
         throw new JAXRPCException("Could not read the SOAP message for the handlers", e);
      }
   }

   protected byte[] writeMessage(SOAPMessage message)
   {
      try
      {
         if (message.saveRequired())
            message.saveChanges();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         message.writeTo(out);
         return out.toByteArray();
      }
      catch (SOAPException e)
      {
         throw new JAXRPCException("Could not write the SOAP message of the handlers", e);
      }
      catch (IOException e)
      {
         throw new JAXRPCException("Could not write the SOAP message of the handlers", e);
      }
   }

   protected InputStream asStream(byte[] data)
   {
      return new ByteArrayInputStream(data);
   }

   /**
    * The content type of a message after the handlers, e.g. multipart when they added
    * attachments.
    */
   protected String contentTypeOf(SOAPMessage message)
   {
      String[] types = message.getMimeHeaders().getHeader("Content-Type");
      return types != null && types.length > 0 ? types[0] : "text/xml; charset=utf-8";
   }
}
