/*
 * Supplies BigInteger-specific Java source fragments to AbstractEnumType; getWrappedValue returns
 * the local i that the getCast statement declares, so both fragments belong in one scope.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class BigIntegerType extends AbstractEnumType {

    public BigIntegerType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return variable;
    }

    protected String decorateValue(String var) {
        // Prefixing "" turns the argument into a String, so var 42 yields new
        // java.math.BigInteger(""+42).
        return "new java.math.BigInteger(\"\"+"+var+")";
    }

    protected String getCast(String var) {
        return "java.math.BigInteger i = (java.math.BigInteger)"+var+";";
    }

    protected String getWrappedValue() {
        return "i";
    }

    protected String asString(String var) {
        return var+".toString()";
    }
}
