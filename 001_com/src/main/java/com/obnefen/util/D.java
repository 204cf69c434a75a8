package com.obnefen.util;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A queue kept in the order of a comparator: an element goes behind every element that does not
 * compare greater than it, so equal elements leave in the order they came. Without a comparator
 * it is first in, first out. Not thread-safe.
 */
public class D implements G {
    protected LinkedList elements = new LinkedList();
    protected Comparator comparator;

    public D() {
        this(null);
    }

    public D(Comparator comparator) {
        this.comparator = comparator;
    }

    public void enqueue(Object element) {
        if (comparator == null) {
            elements.addLast(element);
            return;
        }
        // Search from the tail for the last element not greater than the new one.
        ListIterator iter = elements.listIterator(elements.size());
        while (iter.hasPrevious()) {
            if (comparator.compare(iter.previous(), element) <= 0) {
                iter.next();
                iter.add(element);
                return;
            }
        }
        elements.addFirst(element);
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

    public Object[] toArray(Object[] array) {
        return elements.toArray(array);
    }
}
