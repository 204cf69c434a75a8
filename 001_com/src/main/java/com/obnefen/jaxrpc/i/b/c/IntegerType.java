/*
 * Supplies Integer-specific Java source fragments to AbstractEnumType: literals pass through,
 * boxing uses new Integer, and getWrappedValue unboxes the local i declared by getCast.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class IntegerType extends AbstractEnumType {

    public IntegerType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Integer(" + variable + ")";
    }

    protected String decorateValue(String var) {
        return var;
    }

    protected String getCast(String var) {
        return "Integer i = (Integer)"+var+";";
    }

    protected String getWrappedValue() {
        // Only valid after the getCast statement, which declares i.
        return "i.intValue()";
    }

    protected String asString(String var) {
        return "\"\"+"+var;
    }

}
