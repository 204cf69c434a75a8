package com.obnefen.jaxrpc.a.b;

import javax.xml.namespace.QName;

/**
 * Serializes exceptions of literal operations; the fault detail is written by the literal bean
 * serializer.
 */
public class l extends j {

    public l(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected d getBaseSerializer(Class javaType, QName xmlType) {
        return new LiteralBeanSerializer(javaType, xmlType);
    }
}
