package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.i;

import javax.xml.namespace.QName;

/**
 * Code fragments for BigDecimal values; the value is already an object, so boxing returns the
 * variable unchanged.
 */
public class BigDecimalType extends c {

    public BigDecimalType(String javaName, i p, c_2 base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return variable;
    }

    protected String decorateValue(String var) {
        // Wraps a literal in a constructor call, e.g. 1.5 becomes new java.math.BigDecimal(1.5).
        return "new java.math.BigDecimal("+var+")";
    }

    protected String getCast(String var) {
        // The local name d must match getWrappedValue.
        return "java.math.BigDecimal d = (java.math.BigDecimal)"+var+";";
    }

    protected String getWrappedValue() {
        return "d";
    }

    protected String asString(String var) {
        return var+".toString()";
    }
}
