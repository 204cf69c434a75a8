/*
 * Supplies Short-specific Java source fragments to AbstractEnumType, boxing with new Short and
 * unboxing the local s that getCast declares.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class ShortType extends AbstractEnumType {

    public ShortType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Short(" + variable + ")";
    }

    protected String decorateValue(String var) {
        return var;
    }

    protected String getCast(String var) {
        return "Short s = (Short)"+var+";";
    }

    protected String getWrappedValue() {
        return "s.shortValue()";
    }

    protected String asString(String var) {
        // Concatenation with "" renders the value as a String, so var x yields ""+x.
        return "\"\"+"+var;
    }

}
