/*
 * Fixed-capacity cache stored as a ring buffer over parallel key, value and hash arrays, addressed
 * by position from start. put inserts at the front, get scans from the front, and keyHash and
 * keyEquals may be overridden to change matching.
 */
package com.obnefen.util;

import java.util.Iterator;

/** LRU Cache. */
public class LruCache extends db {
    private Object[] keys;
    private Object[] values;
    private int[] hashes;
    /**
     * start is the slot of position 0 and end is one past the last entry; start equal to end means
     * empty.
     */
    private int start;
    private int end;
    private int count;

    public LruCache(int count) {
        this.values = new Object[count];
        this.keys = new Object[count];
        this.hashes = new int[count];
        this.start = 0;
        this.end = 0;
        this.count = count;
    }

    public int size() {
        if (end >= start)
            return end-start;
        else
            return (end+count)-start;
    }

    private int index(int i) {
        return (start+i+count) % count;
    }

    private Object getKey(int i)   { return keys[index(i)]; }
    private Object getValue(int i) { return values[index(i)]; }
    private int getHash(int i)   { return hashes[index(i)]; }

    private void setKey(int i, Object v)   { keys[index(i)] = v; }
    private void setValue(int i, Object v) { values[index(i)] = v; }
    private void setHash(int i, int v)   { hashes[index(i)] = v; }


    public Object get(Object key) {
        int h = keyHash(key);
        int count = this.size();
        for (int i=0; i<count; i++) {
            if (getHash(i) == h && keyEquals(getKey(i), key)) {
                Object result = getValue(i);
                // A hit swaps with its neighbour only, so repeated reads move an entry toward the
                // front one step at a time.
                if (i > 0)
                    swap(i, i-1);
                return result;
            }
        }
        return null;
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public Iterator entryIterator() {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        this.start = this.end = 0;
    }

    private void swap(int i, int j) {
        int h = getHash(j);
        Object key = getKey(j);
        Object value = getValue(j);
        setHash(j, getHash(i));
        setKey(j, getKey(i));
        setValue(j, getValue(i));
        setHash(i, h);
        setKey(i, key);
        setValue(i, value);
    }

    public Object put(Object key, Object value) {
        this.start = index(-1);
        // Equal start and end would read as empty, so a full ring drops its oldest entry by moving
        // end back: with count 3, the third put gives start 0 = end 0, end becomes 2, and size
        // stays 2.
        if (start == end) {
            this.end = (end-1+count) % count;
        }
        // Positions are relative to start, so the new entry goes to position 0
        setHash(0, keyHash(key));
        setKey(0, key);
        setValue(0, value);
        return null;
    }

    protected int keyHash(Object key) {
        return key.hashCode();
    }

    protected boolean keyEquals(Object key1, Object key2) {
        return key1.equals(key2);
    }





}
