/*
 * Lets callers use primitive long keys on a HashMap by boxing each into a Long and delegating to
 * the inherited Object-keyed methods.
 */
package com.obnefen.util;

import java.util.HashMap;

/**
 * A hashmap for long keys.
 * The default map uses an initial capacity of 3 and a load factor of 0.5.
 */
public final class LongKeyHashMap extends HashMap {
    static final int MIN_SIZE = 3;
    static final float MIN_FACTOR = 0.5f;

    public LongKeyHashMap() {
        super(MIN_SIZE, MIN_FACTOR);
    }

    public LongKeyHashMap(int capacity, float factor) {
        super(capacity, factor);
    }

    private long objectToNative(Object value) {
        return ((Number) value).longValue();
    }

    private Object nativeToObject(long value) {
        return new Long(value);
    }

    public Object get(long key) {
        // nativeToObject returns Object, so this resolves to HashMap.get(Object) rather than
        // recursing; only Long keys match, so an Integer with the same value misses.
        return this.get(nativeToObject(key));
    }

    public Object put(long key, Object value) {
        return this.put(nativeToObject(key), value);
    }

    public Object remove(long key) {
        return this.remove(nativeToObject(key));
    }

    public boolean containsKey(long key) {
        return this.containsKey(nativeToObject(key));
    }
}
