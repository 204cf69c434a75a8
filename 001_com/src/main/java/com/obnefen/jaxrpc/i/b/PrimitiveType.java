/*
 * Java primitive type in the model, with name constants for void and int.
 */
package com.obnefen.jaxrpc.i.b;

public interface PrimitiveType extends JavaType {

    public static final String VOID = "void";
    public static final String INT = "int";

}
