/*
 * Supplies BigDecimal-specific Java source fragments to AbstractEnumType; getWrappedValue returns
 * the local d that the getCast statement declares, so both fragments must be emitted in one scope.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class BigDecimalType extends AbstractEnumType {

    public BigDecimalType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return variable;
    }

    protected String decorateValue(String var) {
        // For var 1.5 this yields new java.math.BigDecimal(1.5); the argument text is inserted
        // unchanged.
        return "new java.math.BigDecimal("+var+")";
    }

    protected String getCast(String var) {
        return "java.math.BigDecimal d = (java.math.BigDecimal)"+var+";";
    }

    protected String getWrappedValue() {
        return "d";
    }

    protected String asString(String var) {
        return var+".toString()";
    }
}
