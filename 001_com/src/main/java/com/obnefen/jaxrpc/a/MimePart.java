/*
 * Holds a MIME type and an attachment value with no setters; MessageBase.addMimePart creates one
 * per attachment, kept in insertion order.
 */
package com.obnefen.jaxrpc.a;

public class MimePart {
    private com.obnefen.jaxrpc.i.b.MimeType type;
    private Object value;
    
    public MimePart(com.obnefen.jaxrpc.i.b.MimeType type, Object value){
        super();
        this.type = type;
        this.value = value;
    }
    public com.obnefen.jaxrpc.i.b.MimeType getType() {
        return type;
    }
    public Object getValue() {
        return value;
    }
}
