package com.obnefen.jaxrpc.f;

/**
 * Base of the model elements that hold no children.
 */
public abstract class a_2 implements b_2 {

    protected c_2 owner;

    public c_2 getOwner() {
        return owner;
    }

    public void setOwner(c_2 owner) {
        this.owner = owner;
    }
}
