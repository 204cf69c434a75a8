package com.obnefen.util;

import java.util.LinkedList;

/** A queue of elements. It uses non-synchronized data structures as it is not thread-safe. */
public class ElementQueue implements G {
    protected LinkedList elements = new LinkedList();

    public void enqueue(Object element) {
        elements.addLast(element);
    }

    public Object dequeue() {
        // An empty queue throws NoSuchElementException.
        return elements.removeFirst();
    }

    public int size() {
        return elements.size();
    }

    public void clear() {
        elements.clear();
    }

    public void push(Object element) {
        // Puts the element at the head, so the next dequeue returns it ahead of anything enqueued.
        elements.addFirst(element);
    }

    public Object[] toArray(Object[] array) {
        return elements.toArray(array);
    }
}
