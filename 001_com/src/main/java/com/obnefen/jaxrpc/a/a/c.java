package com.obnefen.jaxrpc.a.a;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;

/**
 * Base of the SOAP deserializers. A deserializer is made for one Java class and XML type; when an
 * element of that type starts, beginDeserialization sets up and pushes the SAX handler that reads
 * it.
 */
public abstract class c implements Deserializer {

    protected Class javaType;

    protected QName xmlType;

    protected c(Class javaType, QName xmlType) {
        this.javaType = javaType;
        this.xmlType = xmlType;
    }

    /**
     * All deserializers work on SAX events.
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
     * @param context the deserialization context whose handler stack receives the new handler
     * @param target  what the kind of deserializer expects: where the value goes, or the handler
     *                that reads the element
     */
    public abstract void beginDeserialization(d context, Object target);

    /**
     * True when the Java type is a primitive, e.g. int.
     */
    public abstract boolean isPrimitiveType();
}
