/*
 * Gives each thread its own LruCache, made on its first get or put, so threads share no entries
 * and need no locking.
 */
package com.obnefen.util;

/** A fast thread caching map that keeps an LRU cache for each thread. */
public class ThreadCache {

    final int size;

    public ThreadCache(int size) {
        this.size = size;
    }

    private ThreadLocal maps = new ThreadLocal() {
        public Object initialValue() {
            // The anonymous subclass routes matching back to this ThreadCache, so overriding
            // keyHash or keyEquals here applies to every thread's cache; size is already set,
            // since this runs lazily.
            return new LruCache(size) {
                protected int keyHash(Object key) {
                    return ThreadCache.this.keyHash(key);
                }

                protected boolean keyEquals(Object key1, Object key2) {
                    return ThreadCache.this.keyEquals(key1, key2);
                }
            };
        }
    };

    public Object get(Object key) {
        return ((LruCache) maps.get()).get(key);
    }

    public void put(Object key, Object value) {
        ((LruCache) maps.get()).put(key, value);
    }


    protected int keyHash(Object key) {
        return key.hashCode();
    }

    protected boolean keyEquals(Object key1, Object key2) {
        return key1.equals(key2);
    }

}
