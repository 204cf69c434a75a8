package com.obnefen.jaxrpc.i.c.a;

import com.obnefen.jaxrpc.i.b.ClassType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the boilerplate code that all <code>b</code>s need
 */
public abstract class AbstractEmitter implements b {

    /**
     * Holds the units to emit.
     */
    protected List classesToEmit = new ArrayList();

    /**
     * Units are emitted in the order added; the same unit added twice is emitted twice.
     */
    public void addClassToEmit(ClassType ju) {
        classesToEmit.add(ju);
    }

    /**
     * Returns the live list that subclasses iterate in emit.
     */
    public List getClassesToEmit() {
        return classesToEmit;
    }

}
