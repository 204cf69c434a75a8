package com.obnefen.util;

/** A queue of elements; {@link ElementQueue} is the plain first-in first-out one. */
public interface G {

    public void enqueue(Object element);

    /** Removes and returns the head of the queue. */
    public Object dequeue();

    public int size();

    public void clear();

    public Object[] toArray(Object[] array);
}
