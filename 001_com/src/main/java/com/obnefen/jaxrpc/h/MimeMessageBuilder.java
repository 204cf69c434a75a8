/*
 * Assembles a multipart/related MIME message from a SOAP payload and optional attachments. Callers
 * pass the payload bytes and an iterator of parts, then call constructMessage. It adds the payload
 * as the first body part of a RelatedMultipart and one body part per attachment. Callers then read
 * getContentType and call writeTo. Both setters must run before constructMessage, and
 * constructMessage consumes the filtered parts, so hasAdditionalMimeParts is false afterwards.
 */
package com.obnefen.jaxrpc.h;

import com.obnefen.jaxrpc.a.MimePart;
import com.obnefen.jaxrpc.i.b.MimeType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class MimeMessageBuilder {

    static {
        // register the content handler factory
        DataHandler.setDataContentHandlerFactory(new com.obnefen.jaxrpc.util.a.c());
    }

    private com.obnefen.jaxrpc.util.c.RelatedMultipart message;
    private byte[] mainPartContent;
    private Iterator additionalMimeParts;

    public MimeMessageBuilder() {
        this.message = new com.obnefen.jaxrpc.util.c.RelatedMultipart();
    }

    public void setMainPart(byte[] content) {
        this.mainPartContent = content;
    }

    /**
     * Drains the given iterator into a list, so the caller's iterator is left exhausted; every
     * element must be a MimePart or the cast fails.
     */
    public void setAddtionalMimeParts(Iterator mimeParts) {
        // skip parts that have no value
        LinkedList nonNullParts = new LinkedList();
        while (mimeParts.hasNext()) {
            MimePart part = (MimePart) mimeParts.next();
            Object value = part.getValue();
            if (value != null) {
                nonNullParts.addLast(part);
            }
        }
        this.additionalMimeParts = nonNullParts.iterator();
    }

    /**
     * Requires setAddtionalMimeParts to have run; true only while unconsumed parts remain.
     */
    public boolean hasAdditionalMimeParts() {
        
        boolean result = additionalMimeParts.hasNext();
        return result;
        
    }

    public void constructMessage() throws MessagingException {
        MimeBodyPart mainPart = new MimeBodyPart();
        // new String uses the platform default charset to decode the payload bytes.
        mainPart.setContent(new String(this.mainPartContent), "text/plain; charset=utf-8"); 
        if (additionalMimeParts.hasNext()) {
            mainPart.addHeader("Content-Type", "text/plain; charset=utf-8"); // the content id identifies the root mime part
            mainPart.setHeader("Content-ID", this.message.getStartID());
        }        
        this.message.addBodyPart(mainPart);
        
        while (additionalMimeParts.hasNext()) {

            MimePart part = (MimePart) additionalMimeParts.next();

            // extract data from part
            Object value = part.getValue();
            MimeType type = part.getType();
            // The Content-ID written below is this hash code in decimal.
            int contentID = value.hashCode();
            String contentType = null;
            DataHandler dataHandler = null;

            // construct the data handler
            switch (type.getType()) {

                case 1:
                case 2:
                case 3:
                    // TODO: support for additional content types
                    contentType = "image/jpeg";
                    dataHandler = new DataHandler(value, contentType);

                    break;

                case 7:
                    dataHandler = (DataHandler) value;
                    contentType = this.ensureCharacterEncoding(dataHandler.getContentType());

                    break;

                case 5:
                    contentType = "text/xml";
                    dataHandler = new DataHandler(value, contentType);

                    break;

                case 4:
                    contentType = "multipart/*";
                    dataHandler = new DataHandler(value, contentType);

                    break;

                default:
                    // unsupported types get no data handler
            }

            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setDataHandler(dataHandler);
            attachment.addHeader("Content-ID", new StringBuffer().append(contentID).toString());
            attachment.setHeader("Content-Type", contentType);
            this.message.addBodyPart(attachment);
        }
    }

    // replaces a "null" charset value with utf-8
    private String ensureCharacterEncoding(String contentType) {

        // Each semicolon-separated token that starts with charset after trimming has its first
        // "null" replaced with utf-8, and the tokens are rejoined with semicolons. Example:
        // "text/xml; charset=null" gives "text/xml" and " charset=null", "null" sits at index 9,
        // and the result is "text/xml; charset=utf-8". StringTokenizer skips empty tokens, so
        // "a;;b" returns as "a;b".
        StringBuffer contentTypeBuf = new StringBuffer();

        if (contentType != null) {
            StringTokenizer st = new StringTokenizer(contentType, ";");

            while (st.hasMoreTokens()) {

                String nextToken = st.nextToken();

                if (nextToken.trim().startsWith("charset")) {

                    String originalToken = nextToken.toString();
                    String tempToken = nextToken.toString();
                    int index = tempToken.indexOf("null");

                    if (index != -1) {

                        tempToken = tempToken.substring(0, index);
                        tempToken = tempToken + "utf-8";
                        originalToken = tempToken + originalToken.substring(index + 4);
                    }

                    nextToken = originalToken;
                }

                contentTypeBuf.append(nextToken);

                if (st.hasMoreTokens()) {
                    contentTypeBuf.append(";");
                }
            }

        }
        else {
            return null;
        }


        return contentTypeBuf.toString();
    }

    public void writeTo(OutputStream outstream) throws IOException, MessagingException {

        this.message.writeTo(outstream);
    }

    public String getContentType() {

        return this.message.getContentType();
    }
}
