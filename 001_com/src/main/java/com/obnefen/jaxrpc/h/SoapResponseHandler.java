package com.obnefen.jaxrpc.h;

import java.io.IOException;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

/**
 * This handler writes the SOAP response in the output stream
 * of the HTTP connection. If it recognizes mime parts, it
 * will write them as well in a mime message.
 */
public class SoapResponseHandler extends c implements com.obnefen.jaxrpc.b.b {

    /**
     * Writes the response bytes found under "soapResponse" to the servlet response and returns the
     * same context. A 500 status is set when "operationException" holds an Exception.
     */
    public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a ctx) {

        byte[] response = (byte[]) ctx.get("soapResponse");

        // A missing response is treated as empty, so only the status, the SOAPAction header and
        // the content type are set, and no body is written.
        if (response == null) {
            response = new byte[]{};
        }

         //Declare the mimemessage
        MimeMessageBuilder mimeMessage = new MimeMessageBuilder();
        mimeMessage.setMainPart(response);
        mimeMessage.setAddtionalMimeParts((Iterator) ctx.get("mimeparts"));

         //Get the HTTP Servlet Response from the context
        HttpServletResponse httpResponse = (HttpServletResponse) ctx.get("HTTPServletResponse");

        
        // Only an Exception value under "operationException" changes the status. Any other value
        // leaves the status as it was.
        if (ctx.get("operationException") instanceof Exception) {
        	httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // add SOAPAction response header
        String soapAction = (String) ctx.get("soapAction");
        httpResponse.addHeader("SOAPAction", quote(soapAction.trim()));

        try {
            // The content type is read from the built message and set before getOutputStream is
            // used, because a servlet ignores content type changes once the body has been
            // committed.
            if (response.length > 0) {
                mimeMessage.constructMessage();

                final String contentType = mimeMessage.getContentType();
                httpResponse.setContentType(contentType);

                mimeMessage.writeTo(httpResponse.getOutputStream());
            }
            else {
                // add default SOAP 1.1 content type
                httpResponse.setContentType("text/xml;charset=utf-8");
                
            }
        }
        catch (IOException ioe) {

            ioe.printStackTrace();
        }
        catch (MessagingException me) {

            me.printStackTrace();
        }
        finally {

            // Runs even after a write failure, so the status and headers set above still reach the
            // client.
            try {
                httpResponse.flushBuffer();
            }
            catch (IOException e) {

                // nothing to do here
            }
        }

        return ctx;
    }
}
