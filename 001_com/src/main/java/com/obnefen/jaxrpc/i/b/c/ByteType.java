/*
 * Supplies Byte-specific Java source fragments to AbstractEnumType, boxing with new Byte and
 * unboxing through the local b that getCast declares and getWrappedValue reads.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class ByteType extends AbstractEnumType {

    public ByteType(String javaName, com.obnefen.jaxrpc.i.b.JavaPackage p, JavaType base, QName xmlName) {
        super(javaName, p, base, xmlName);
    }

    protected String getNewWrappedValue(String variable) {
        return "new Byte(" + variable + ")";
    }

    protected String decorateValue(String var) {
        return var;
    }

    protected String getCast(String var) {
        return "Byte b = (Byte)"+var+";";
    }

    protected String getWrappedValue() {
        return "b.byteValue()";
    }

    protected String asString(String var) {
        // Concatenation with "" renders the primitive as a String; var x yields ""+x.
        return "\"\"+"+var;
    }

}
