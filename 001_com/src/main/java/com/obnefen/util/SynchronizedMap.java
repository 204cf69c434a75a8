/*
 * Wraps a Map so that many reads may run at once while each write runs alone. Every Map method
 * brackets the wrapped call with enterReader/exitReader or enterWriter/exitWriter, and these four
 * synchronized methods share the counters below and wait and notify on this object. The exit calls
 * sit in finally blocks so a throwing map call still releases its slot.
 */
package com.obnefen.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** 
 * Makes any map synchronized. Uses readwrite monitors 
 * to allow multiple simultaneaous readers.
 */
public class SynchronizedMap implements Map {
    Map map;

    public SynchronizedMap(Map map) {
        this.map = map;
    }

    /**
     * Active counts decide who may enter; waiting counts only decide whether an exit needs to wake
     * anyone.
     */
    volatile int waitingWriters = 0;
    volatile int activeWriters = 0;
    volatile int waitingReaders = 0;
    volatile int activeReaders = 0;

    private synchronized void enterReader() {
        // Readers wait only for an active writer, so any number may hold the lock together; an
        // interrupt is swallowed and the loop checks again.
        while (activeWriters != 0) {
            try {
                waitingReaders++;
                this.wait();
            }
            catch (InterruptedException _ie) {}
            finally {
                waitingReaders--;
            }
        }
        ++activeReaders;
    }

    private synchronized void exitReader() {
        --activeReaders;
        // Only writers ever wait while readers are active, so other readers need no wake-up.
        if (waitingWriters != 0)
            this.notifyAll();
    }

    private synchronized void enterWriter() {
        // A writer waits until no reader or writer is active.
        while ((activeWriters + activeReaders) != 0) {
            try {
                waitingWriters++;
                this.wait();
            }
            catch (InterruptedException _ie) {}
            finally {
                waitingWriters--;
            }
        }
        ++activeWriters;
    }

    private synchronized void exitWriter() {
        --activeWriters;
        // Both kinds may be waiting after a write, so notifyAll wakes every waiter and each
        // rechecks its loop condition.
        if ((waitingWriters+waitingReaders) != 0)
            this.notifyAll();
    }

    // Read methods

    public int size() {
        try {
            enterReader();
            return map.size();
        } finally {
            exitReader();
        }
    }

    public boolean isEmpty() {
        try {
            enterReader();
            return map.isEmpty();
        } finally {
            exitReader();
        }
    }

    public boolean containsKey(Object key) {
        try {
            enterReader();
            return map.containsKey(key);
        } finally {
            exitReader();
        }
    }

    public boolean containsValue(Object value) {
        try {
            enterReader();
            return map.containsValue(value);
        } finally {
            exitReader();
        }
    }

    public Object get(Object key) {
        try {
            enterReader();
            return map.get(key);
        } finally {
            exitReader();
        }
    }

    public boolean equals(Object obj) {
        try {
            enterReader();
            return map.equals(obj);
        } finally {
            exitReader();
        }
    }

    public int hashCode() {
        try {
            enterReader();
            return map.hashCode();
        } finally {
            exitReader();
        }
    }

    public Set keySet() {
        try {
            enterReader();
            // The returned set is the wrapped map's view; the read lock covers only fetching it,
            // not iterating or changing it later.
            return map.keySet();
        } finally {
            exitReader();
        }
    }

    public Collection values() {
        try {
            enterReader();
            return map.values();
        } finally {
            exitReader();
        }
    }

    public Set entrySet() {
        try {
            enterReader();
            return map.entrySet();
        } finally {
            exitReader();
        }
    }

    // Write methods

    public Object put(Object key, Object value) {
        try {
            enterWriter();
            return map.put(key, value);
        } finally {
            exitWriter();
        }
    }

    public Object remove(Object key) {
        try {
            enterWriter();
            return map.remove(key);
        } finally {
            exitWriter();
        }
    }

    /**
     * The whole copy runs under one write lock, so readers never see half of m.
     */
    public void putAll(Map m) {
        try {
            enterWriter();
            map.putAll(m);
        } finally {
            exitWriter();
        }
    }

    public void clear() {
        try {
            enterWriter();
            map.clear();
        } finally {
            exitWriter();
        }
    }

}
