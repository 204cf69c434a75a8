package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Serializer;

/**
 * Base of the SOAP serializers. A serializer is made for one Java class and XML type and writes
 * values through an XML writer; multi-referenced values are written later by
 * finishSerialization.
 */
public abstract class d implements Serializer {

    protected Class javaType;

    protected QName xmlType;

    protected d(Class javaType, QName xmlType) {
        this.javaType = javaType;
        this.xmlType = xmlType;
    }

    /**
     * All serializers work on the SAX like writer stream.
     */
    public String getMechanismType() {
        return "SAX";
    }

    public Class getJavaType() {
        return javaType;
    }

    public QName getXmlType() {
        return xmlType;
    }

    /**
     * True for document/literal use, false for SOAP encoding.
     */
    protected abstract boolean isLiteral();

    /**
     * Writes the value as an element with the given local name and namespace.
     */
    public abstract void serialize(String localName, String uri, Object value,
            com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type);

    /**
     * Writes a value whose serialization was deferred, e.g. a multi-referenced object.
     */
    public abstract void finishSerialization(Object value, com.obnefen.jaxrpc.util.d.b writer,
            e context, JavaType type);

    /**
     * The namespace of the elements that hold values of the given type. The built-in schema and
     * SOAP encoding types and names marked unqualified by their schema give the empty namespace.
     */
    public static String getURI(QName type) {
        if (type == null || type.getNamespaceURI() == null) {
            return "";
        }
        String ns = type.getNamespaceURI();
        if ("http://www.w3.org/2001/XMLSchema".equals(ns)
                || "http://www.w3.org/1999/XMLSchema".equals(ns)
                || "http://schemas.xmlsoap.org/soap/encoding/".equals(ns)) {
            return "";
        }
        if (type instanceof JAXRPCQName && !((JAXRPCQName) type).isQualified()) {
            return "";
        }
        return ns;
    }
}
