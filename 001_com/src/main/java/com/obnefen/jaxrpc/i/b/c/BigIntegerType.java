package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.i;

import javax.xml.namespace.QName;

/**
 * Code fragments for BigInteger values; the value is already an object, so boxing returns the
 * variable unchanged.
 */
public class BigIntegerType extends c {

    public BigIntegerType(String javaName, i p, c_2 base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return variable;
    }

    protected String decorateValue(String var) {
        // The literal is turned into a string first, e.g. 42 becomes new
        // java.math.BigInteger(""+42).
        return "new java.math.BigInteger(\"\"+"+var+")";
    }

    protected String getCast(String var) {
        // The local name i must match getWrappedValue.
        return "java.math.BigInteger i = (java.math.BigInteger)"+var+";";
    }

    protected String getWrappedValue() {
        return "i";
    }

    protected String asString(String var) {
        return var+".toString()";
    }
}
