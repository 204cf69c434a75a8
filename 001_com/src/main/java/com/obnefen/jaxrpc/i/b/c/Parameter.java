/*
 * Models a named, typed method parameter or return value and renders it as source text; the
 * nilable flag only affects that text when the type is a SimpleType.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

/**
 * A parameter in a method or constructor. This is used both for actual
 * parameters and return values.
 */
public class Parameter extends Entity implements com.obnefen.jaxrpc.i.b.Parameter {
    private boolean nilable;

    protected JavaType type;

    public Parameter(String name) {
        super(name);
    }


    public Parameter(String name, JavaType t) {
        this(name);
        setType(t);
    }


    public JavaType getType() {
        return type;
    }


    public void setType(JavaType type) {
        this.type = type;
    }


    public String toString() {
        String s;
        // Only a SimpleType receives the nilable flag; other types ignore it, and a null type
        // throws NullPointerException.
        if (type instanceof SimpleType)
            s = ((SimpleType)type).asFullyQualifiedName( isNilable());
        else s = type.asFullyQualifiedName();
        return s + " " + getName();
    }


    public boolean isNilable() {
        return nilable;
    }


    public void setNilable(boolean nilable) {
        this.nilable = nilable;
    }
}
