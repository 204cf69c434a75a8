package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.a.PartInfo;
import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

/**
 * What the serializers need from the serialization context while a message is written.
 */
public interface p {

    public d findSerializer(PartInfo info, boolean isHeader);

    public d findSerializer(Class type, QName xmlType, JavaType javaType, boolean isHeader);

    public com.obnefen.jaxrpc.e.c getDeferredSerializations();

    public String getEncodingStyle();

    /**
     * Whether the header (e.HEADER) or the body (e.BODY) is being written.
     */
    public int getMessagePartType();

    public int getMimeID(Object value);

    public void addMimePart(JavaType type, Object value);
}
