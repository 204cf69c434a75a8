/*
 * Supplies Float-specific Java source fragments to AbstractEnumType, boxing with new Float and
 * unboxing the local f that getCast declares.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class FloatType extends AbstractEnumType {

    public FloatType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Float(" + variable + ")";
    }

    protected String decorateValue(String var) {
        // The f suffix makes a literal such as 2.5 a float, since an unsuffixed 2.5 is a double.
        return var +"f";
    }

    protected String getCast(String var) {
        return "Float f = (Float)"+var+";";
    }

    protected String getWrappedValue() {
        return "f.floatValue()";
    }

    protected String asString(String var) {
        return "\"\"+"+var;
    }

}
