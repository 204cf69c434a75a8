package com.obnefen.jaxrpc.c;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Splits an incoming message into the SOAP part and its attachments when it is a MIME multipart
 * message (SOAP with attachments). Any other message is passed on as it is.
 */
public class c {

    protected MimeMultipart multipart;

    protected String startID;

    /**
     * @param input       the message as received
     * @param contentType the Content-Type of the message; only "multipart/..." is split
     */
    public c(InputStream input, String contentType) throws MessagingException {
        if (contentType != null && contentType.trim().toLowerCase().startsWith("multipart/")) {
            try {
                multipart = new MimeMultipart(new ByteArrayDataSource(input, contentType));
            } catch (IOException e) {
                throw new MessagingException("Could not read the MIME message", e);
            }
            startID = new ContentType(contentType).getParameter("start");
        }
    }

    public boolean hasMimeParts() {
        return multipart != null;
    }

    /**
     * The root part, which holds the SOAP envelope: the part named by the "start" parameter of
     * the content type, else the first part.
     */
    public InputStream getMainPartInput() throws MessagingException {
        BodyPart root = null;
        if (startID != null) {
            root = findPart(startID);
        }
        if (root == null) {
            root = multipart.getBodyPart(0);
        }
        try {
            return root.getInputStream();
        } catch (IOException e) {
            throw new MessagingException("Could not read the SOAP part", e);
        }
    }

    /**
     * The content of the attachment with the given Content-ID, or null when there is none.
     */
    public Object getMimePartValue(String id) throws MessagingException {
        if (multipart == null) {
            return null;
        }
        BodyPart part = findPart(id);
        if (part == null) {
            return null;
        }
        try {
            return part.getContent();
        } catch (IOException e) {
            throw new MessagingException("Could not read the attachment " + id, e);
        }
    }

    /**
     * Compares Content-IDs without their angle brackets.
     */
    protected BodyPart findPart(String id) throws MessagingException {
        String wanted = stripBrackets(id);
        for (int i = 0; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            String[] ids = part.getHeader("Content-ID");
            if (ids != null && ids.length > 0 && wanted.equals(stripBrackets(ids[0]))) {
                return part;
            }
        }
        return null;
    }

    private static String stripBrackets(String id) {
        id = id.trim();
        if (id.startsWith("<") && id.endsWith(">")) {
            id = id.substring(1, id.length() - 1);
        }
        return id;
    }
}
