package com.obnefen.jaxrpc.a.b;

import javax.xml.namespace.QName;

/**
 * Serializes exceptions of SOAP encoded operations; the fault detail is written by the encoded
 * bean serializer.
 */
public class i extends j {

    public i(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected d getBaseSerializer(Class javaType, QName xmlType) {
        return new k(javaType, xmlType);
    }
}
