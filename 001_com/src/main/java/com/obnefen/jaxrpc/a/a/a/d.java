/*
 * Base SAX-style handler that keeps the message info and leaves characters, startElement and
 * endElement as no-ops for subclasses to override. Subclasses use popSOAPHandler to remove
 * themselves from the context's handler stack. They use getTypeFromAttributes to work out an
 * element's XML type. A missing type is recorded on the message info as a RemoteException and then
 * raised as a JAXRPCException.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import java.rmi.RemoteException;

import javax.xml.rpc.JAXRPCException;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class d implements b {

    protected MessageBase messageInfo;

    protected d(MessageBase messageInfo) {
        this.messageInfo = messageInfo;
    }

    public void characters(char[] ch, com.obnefen.jaxrpc.a.a.d context) {
    }

    public void startElement(javax.xml.namespace.QName name, Attributes atts, com.obnefen.jaxrpc.a.a.d context) {
    }

    public void endElement(javax.xml.namespace.QName name, com.obnefen.jaxrpc.a.a.d context) {
    }

    /**
     * Pops only when this handler is the current one. Otherwise it logs the mismatch and leaves
     * the stack as it was, so a handler never pops an entry that belongs to another handler.
     */
    protected void popSOAPHandler(com.obnefen.jaxrpc.a.a.d context) {
        if (context.getCurrentSOAPHandler() == this) {
            context.popSOAPHandler();
        } else {
            log.error("Unexpected element on SOAP handler stack, Expected [" + getClass().getName() + "] got [" + context.getCurrentSOAPHandler().toString() + "]");
        }
    }

    private static final Category log = Category.getInstance(com.obnefen.jaxrpc.a.a.a.d.class);

    /**
     * The type attribute is tried in order: SOAP encoding, 2001 XSI, then 1999 XSI. Whenever a
     * SOAP-encoding arrayType attribute is present, the array QName built from it wins over any
     * type value. A type with no arrayType is resolved through the context. With neither attribute
     * present, handleNoTypeException throws, so this method only returns a value it has found.
     */
    protected javax.xml.namespace.QName getTypeFromAttributes(Attributes attr, com.obnefen.jaxrpc.a.a.d context) {
        javax.xml.namespace.QName qName = null;
        String temp = attr.getValue("http://schemas.xmlsoap.org/soap/encoding/", "type");

        if (temp == null) {
            temp = attr.getValue("http://www.w3.org/2001/XMLSchema-instance", "type");
        }
        if (temp == null) {
            temp = attr.getValue("http://www.w3.org/1999/XMLSchema-instance", "type");
        }

        if (temp != null) {
            String ac = attr.getValue("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

            if (ac != null) {
                com.obnefen.jaxrpc.a.a.a_2 ai = new com.obnefen.jaxrpc.a.a.a_2(ac, context);

                qName = ai.getArrayQName();
            } else {
                qName = context.getQNameFromType(temp);
            }
        } else {
            String ac = attr.getValue("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
            int length = attr.getLength();

            if (ac != null) {
                com.obnefen.jaxrpc.a.a.a_2 ai = new com.obnefen.jaxrpc.a.a.a_2(ac, context);

                qName = ai.getArrayQName();
            } else {
                handleNoTypeException("Could not find type from attributes");
            }
        }
        return qName;
    }

    /**
     * Records a RemoteException on the message info and throws a JAXRPCException.
     */
    private void handleNoTypeException(String message) {
        RemoteException re = new RemoteException(message);

        messageInfo.setOperationException(re);
        throw new JAXRPCException("Server");
    }

    /**
     * Matches the first attribute whose local name equals qName, ignoring case: "HREF" finds an
     * attribute named "href". Returns null when nothing matches. qName must not be null because it
     * is lower-cased first.
     */
    public static String getAttributeValue(Attributes attrs, String qName) {
        String ret = null;
        qName = qName.toLowerCase();

        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.getLocalName(i);

            if (name != null && name.toLowerCase().equals(qName)) {
                ret = attrs.getValue(i);
                break;
            }
        }

        return ret;
    }

    public MessageBase getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageBase messageInfo) {
        this.messageInfo = messageInfo;
    }
}
