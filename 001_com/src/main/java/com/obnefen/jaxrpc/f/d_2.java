package com.obnefen.jaxrpc.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the model elements that hold children, kept in the order they were added.
 */
public class d_2 extends a_2 implements c_2 {

    protected List modelElements = new ArrayList();

    /**
     * A null element is ignored.
     */
    public void addModelElement(b_2 element) {
        if (element == null) {
            return;
        }
        element.setOwner(this);
        modelElements.add(element);
    }

    /**
     * Returns a fresh array in insertion order.
     */
    public b_2[] getModelElements() {
        return (b_2[]) modelElements.toArray(new b_2[modelElements.size()]);
    }
}
