package com.obnefen.jaxrpc.e;

/**
 * Writes values declared as Object (xsd:anyType) through their string form; null is written as
 * nil.
 */
public class f extends com.obnefen.jaxrpc.a.c.OptionalValueWriter {

    private static final f instance = new f();

    public static f getInstance() {
        return instance;
    }

    protected f() {
    }

    public String getValueOf(Object value) {
        return value.toString();
    }
}
