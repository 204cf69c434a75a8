package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.f;

/**
 * A parameter in a method or constructor. This is used both for actual
 * parameters and return values.
 */
public class Parameter extends j implements f {
    private boolean nilable;

    protected c_2 type;

    public Parameter(String name) {
        super(name);
    }


    public Parameter(String name, c_2 t) {
        this(name);
        setType(t);
    }


    public c_2 getType() {
        return type;
    }


    public void setType(c_2 type) {
        this.type = type;
    }


    /**
     * Renders as "type name", e.g. "int count"; types of kind h also get the nilable flag. A null
     * type throws here.
     */
    public String toString() {
        String s;
        if (type instanceof h)
            s = ((h)type).asFullyQualifiedName( isNilable());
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
