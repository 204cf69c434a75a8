package com.obnefen.jaxrpc.a.a;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

/**
 * Deserializer for arrays, SOAP encoded or literal. It gives the array handler built for the
 * element an empty array of INITIALLENGTH items and pushes it; the handler then fills the array
 * item by item, growing and finally trimming it.
 */
public class b_2 extends c {

    public b_2(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    /**
     * @param arrayHandler the array handler for the element
     */
    public void beginDeserialization(d context, Object arrayHandler) {
        com.obnefen.jaxrpc.a.a.a.a_2 handler = (com.obnefen.jaxrpc.a.a.a.a_2) arrayHandler;
        handler.setDeserializedValue(Array.newInstance(handler.getArrayHelper().getArrayElementClass(),
                com.obnefen.jaxrpc.a.a.a.a_2.INITIALLENGTH));
        context.pushSOAPHandler(handler);
    }

    public boolean isPrimitiveType() {
        return false;
    }
}
