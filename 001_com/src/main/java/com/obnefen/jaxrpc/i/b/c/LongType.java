/*
 * Supplies Long-specific Java source fragments to AbstractEnumType, boxing with new Long and
 * unboxing the local l that getCast declares.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class LongType extends AbstractEnumType {

    public LongType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Long(" + variable + ")";
    }

    protected String decorateValue(String var) {
        // Appending l makes 5000000000 a legal long literal; as an int literal it would not
        // compile.
        return var +"l";
    }

    protected String getCast(String var) {
        return "Long l = (Long)"+var+";";
    }

    protected String getWrappedValue() {
        return "l.longValue()";
    }

    protected String asString(String var) {
        return "\"\"+"+var;
    }

}
