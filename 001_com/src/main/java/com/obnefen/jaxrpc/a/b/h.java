package com.obnefen.jaxrpc.a.b;

import javax.xml.namespace.QName;

/**
 * Serializes enumerations in literal form, where the schema gives the type and no xsi:type is
 * written.
 */
public class h extends g {

    public h(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected boolean isLiteral() {
        return true;
    }

    /**
     * Literal use carries no xsi:type, so nothing is written.
     */
    protected void writeType(com.obnefen.jaxrpc.util.d.b writer, Class javaType, e context) {
    }
}
