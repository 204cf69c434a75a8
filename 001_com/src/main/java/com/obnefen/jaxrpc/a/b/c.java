package com.obnefen.jaxrpc.a.b;

import javax.xml.namespace.QName;

/**
 * Serializes arrays in literal form: one element per item and no wrapper, so there is no type
 * information to write.
 */
public class c extends b {

    public c(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected boolean isLiteral() {
        return true;
    }

    /**
     * Literal arrays have no array element, so nothing is written.
     */
    protected void writeType(com.obnefen.jaxrpc.util.d.b writer, QName itemType, QName xmlType, int length) {
    }
}
