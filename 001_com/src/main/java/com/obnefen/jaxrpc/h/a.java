package com.obnefen.jaxrpc.h;

import com.obnefen.jaxrpc.util.Base64Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.xml.rpc.JAXRPCException;

import org.apache.log4j.Category;

/**
 * The client transport: posts the SOAP request found under "soapRequest" (with the attachments
 * under "mimeparts") to the endpoint address of the call over HTTP. It leaves the reply under
 * "responseInputStream" with its "Content-Type", and sets "exceptionOccurred" when the endpoint
 * answered with a fault (status 500). The connection stays open until close is called.
 */
public class a extends c implements com.obnefen.jaxrpc.b.b {

    private static final Category log = Category.getInstance(a.class);

    protected HttpURLConnection connection;

    protected InputStream responseStream;

    public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a ctx) throws IOException, MessagingException {
        com.obnefen.jaxrpc.client.CallImpl call = (com.obnefen.jaxrpc.client.CallImpl) ctx.get("call");
        String address = call.getTargetEndpointAddress();
        if (address == null) {
            throw new JAXRPCException("No endpoint address set for the call");
        }
        byte[] request = (byte[]) ctx.get("soapRequest");

        MimeMessageBuilder mimeMessage = new MimeMessageBuilder();
        mimeMessage.setMainPart(request);
        Iterator mimeParts = (Iterator) ctx.get("mimeparts");
        if (mimeParts == null) {
            mimeParts = new java.util.LinkedList().iterator();
        }
        mimeMessage.setAddtionalMimeParts(mimeParts);
        mimeMessage.constructMessage();

        if (log.isDebugEnabled()) {
            log.debug("Sending SOAP request to: " + address);
        }
        connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", mimeMessage.getContentType());
        connection.setRequestProperty("SOAPAction", quote(getSOAPAction(call)));

        String user = (String) call.getProperty("javax.xml.rpc.security.auth.username");
        if (user != null) {
            String password = (String) call.getProperty("javax.xml.rpc.security.auth.password");
            String credentials = user + ":" + (password == null ? "" : password);
            connection.setRequestProperty("Authorization",
                "Basic " + Base64Utils.byteArrayToBase64(credentials.getBytes("UTF-8")));
        }

        OutputStream out = connection.getOutputStream();
        try {
            mimeMessage.writeTo(out);
        } finally {
            out.close();
        }

        int status = connection.getResponseCode();
        // A SOAP fault comes with status 500 and its envelope in the error stream.
        boolean fault = status == HttpURLConnection.HTTP_INTERNAL_ERROR;
        if (fault) {
            responseStream = connection.getErrorStream();
        } else if (status >= 300) {
            throw new JAXRPCException("HTTP error " + status + " (" + connection.getResponseMessage()
                + ") from " + address);
        } else {
            responseStream = connection.getInputStream();
        }

        ctx.put("responseInputStream", responseStream);
        ctx.put("Content-Type", connection.getContentType());
        ctx.put("exceptionOccurred", Boolean.valueOf(fault));
        return ctx;
    }

    /**
     * The SOAPAction of the call: the soapaction URI property when its use is switched on, else
     * empty.
     */
    protected String getSOAPAction(com.obnefen.jaxrpc.client.CallImpl call) {
        Boolean use = (Boolean) call.getProperty("javax.xml.rpc.soap.http.soapaction.use");
        if (use != null && use.booleanValue()) {
            String uri = (String) call.getProperty("javax.xml.rpc.soap.http.soapaction.uri");
            if (uri != null) {
                return uri;
            }
        }
        return "";
    }

    /**
     * Closes the reply and the connection once the reply has been read.
     */
    public void close() throws IOException {
        try {
            if (responseStream != null) {
                responseStream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
