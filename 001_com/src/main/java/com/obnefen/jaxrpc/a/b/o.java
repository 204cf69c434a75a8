package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Serializes attachments (images, XML sources, multiparts, data handlers). The element only
 * refers to the attachment through href="cid:id"; the value itself is added to the message as a
 * MIME part with that Content-ID. A null value is written as nil.
 */
public class o extends d {

    private final static Category log = Category.getInstance(o.class.getName());

    public o(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected boolean isLiteral() {
        return false;
    }

    public void serialize(String localName, String uri, Object value,
            com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type) {
        writer.startElement(uri, localName);
        if (value == null || value instanceof com.obnefen.jaxrpc.Singleton) {
            writer.writeAttribute("nil", "http://www.w3.org/2001/XMLSchema-instance", "true");
        } else {
            writer.writeAttribute("href", "", "cid:" + context.getMimeID(value));
            context.addMimePart(type, value);
        }
        writer.endElement();
    }

    public void finishSerialization(Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type) {
        log.error("finishSerialization called on an attachment serializer");
    }
}
