package com.obnefen.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A small set kept in an array list, in the order the elements were added. Iterating works on
 * a copy, so elements may be added or removed while the set is being walked, as a session does
 * when a consumer closes while all consumers are closed.
 */
public class H extends AbstractSet {
    protected ArrayList elements = new ArrayList();

    public synchronized boolean add(Object o) {
        if (elements.contains(o)) {
            return false;
        }
        return elements.add(o);
    }

    public synchronized boolean remove(Object o) {
        return elements.remove(o);
    }

    public synchronized boolean contains(Object o) {
        return elements.contains(o);
    }

    public synchronized int size() {
        return elements.size();
    }

    public synchronized void clear() {
        elements.clear();
    }

    public synchronized Iterator iterator() {
        final Object[] snapshot = elements.toArray();
        return new Iterator() {
            int next = 0;
            int last = -1;

            public boolean hasNext() {
                return next < snapshot.length;
            }

            public Object next() {
                if (next >= snapshot.length) {
                    throw new java.util.NoSuchElementException();
                }
                last = next++;
                return snapshot[last];
            }

            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                H.this.remove(snapshot[last]);
                last = -1;
            }
        };
    }
}
