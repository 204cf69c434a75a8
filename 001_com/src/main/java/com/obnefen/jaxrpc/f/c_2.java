package com.obnefen.jaxrpc.f;

/**
 * Model element that holds other model elements.
 */
public interface c_2 extends b_2 {

    /**
     * Adds a child and makes this container its owner.
     */
    public void addModelElement(b_2 element);

    public b_2[] getModelElements();
}
