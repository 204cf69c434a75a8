package com.obnefen.jaxrpc.a.a;

import javax.xml.namespace.QName;

/**
 * Deserializer for arrays, SOAP encoded or literal. The array handler built for the element does
 * the work: it is pushed here and then fills the array item by item.
 */
public class b_2 extends c {

    public b_2(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    /**
     * @param arrayHandler the array handler for the element
     */
    public void beginDeserialization(d context, Object arrayHandler) {
        context.pushSOAPHandler((com.obnefen.jaxrpc.a.a.a.b) arrayHandler);
    }

    public boolean isPrimitiveType() {
        return false;
    }
}
