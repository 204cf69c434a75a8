/*
 * Appends new items unsorted and sorts only when get or remove needs order, so several adds cost
 * one sort; items must be mutually Comparable for Arrays.sort.
 */
package com.obnefen.util;

import java.util.AbstractList;
import java.util.Arrays;

/** A list without duplicates whose elements are returned in natural order. */
public class SortedList extends AbstractList {
    Object[] items = new Object[10];
    int size = 0;
    boolean sorted = true;

    public Object get(int index) {
        sort();
        return items[index];
    }

    public int size() {
        return size;
    }

    public boolean add(Object item) {
        for (int i=0; i<size; i++) {
            // Linear scan, matching by identity or equals.
            if (items[i] == item || (items[i] != null && items[i].equals(item)))
                return false;
        }
        if (size == items.length) {
            // Grows by half, e.g. 10 slots become 15.
            Object[] temp = new Object[size+(size/2)];
            System.arraycopy(items, 0, temp, 0, size);
            items = temp;
        }
        items[size++] = item;
        sorted = false;
        return true;
    }

    public Object remove(int index) {
        sort();
        Object removed = items[index];
        // The last item fills the gap, which breaks order, so the next read sorts again.
        items[index] = items[size-1];
        size--;
        sorted = false;
        return removed;
    }

    protected void sort() {
        if (! sorted) {
            sorted = true;
            Arrays.sort(items, 0, size);
        }
    }
}
