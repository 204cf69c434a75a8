/*
 * Supplies Double-specific Java source fragments to AbstractEnumType: literals pass through
 * unchanged and boxing uses new Double.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class DoubleType extends AbstractEnumType {

    public DoubleType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Double(" + variable + ")";
    }

    protected String decorateValue(String var) {
        return var;
    }

    protected String getCast(String var) {
        // For var o this yields Double d = (Double)o; which declares the d that getWrappedValue
        // reads.
        return "Double d = (Double)"+var+";";
    }

    protected String getWrappedValue() {
        return "d.doubleValue()";
    }

    protected String asString(String var) {
        return "\"\"+"+var;
    }
}
