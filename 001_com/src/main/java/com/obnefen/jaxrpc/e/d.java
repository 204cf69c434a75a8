package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

/**
 * A value whose serialization is deferred to the end of the SOAP body, with what is needed to
 * find its serializer and write it there.
 */
public class d {

    private final int id;

    private final Object object;

    private final com.obnefen.jaxrpc.a.b.e serializationContext;

    private final Class javaType;

    private final QName xmlType;

    private final JavaType wsdlType;

    public d(int id, Object object, com.obnefen.jaxrpc.a.b.e serializationContext, Class javaType,
            QName xmlType, JavaType wsdlType) {
        this.id = id;
        this.object = object;
        this.serializationContext = serializationContext;
        this.javaType = javaType;
        this.xmlType = xmlType;
        this.wsdlType = wsdlType;
    }

    /**
     * The number used in the id and href attributes, e.g. 3 for id="id3".
     */
    public int getID() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public com.obnefen.jaxrpc.a.b.e getSerializationContext() {
        return serializationContext;
    }

    public Class getJavaType() {
        return javaType;
    }

    public QName getXmlType() {
        return xmlType;
    }

    public JavaType getWsdlType() {
        return wsdlType;
    }
}
