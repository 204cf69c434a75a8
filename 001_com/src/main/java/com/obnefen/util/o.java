package com.obnefen.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** An iterator over an array; a null array has no elements. */
public class o implements Iterator
{
    /** An iterator without elements. */
    public static final Iterator EMPTY = new o(new Object[0]);

    protected Object[] elements;
    protected int next = 0;

    public o(Object[] elements) {
        this.elements = elements == null ? new Object[0] : elements;
    }

    public boolean hasNext() {
        return next < elements.length;
    }

    public Object next() {
        if (next >= elements.length)
            throw new NoSuchElementException();
        return elements[next++];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
