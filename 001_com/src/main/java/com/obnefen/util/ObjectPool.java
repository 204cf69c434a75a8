/*
 * Keeps idle instances on an array stack: getInstance pops one or, when empty, creates one with
 * the class's no-argument constructor, and releaseInstance pushes it back; both lock the pool.
 */
package com.obnefen.util;

/**
 * Generic pool for reusing arbitrary objects.
 */
public class ObjectPool {
    Class instanceClass;
    int min;
    int max;
    int current;
    Object[] pool;


    public ObjectPool(Class instanceClass, int max) throws InstantiationException, IllegalAccessException  {
        this(instanceClass, 0, max);
    }

    public ObjectPool(Class instanceClass, int min, int max) throws InstantiationException, IllegalAccessException  {
        this.instanceClass = instanceClass;
        this.min = min;
        this.max = max;
        this.pool = new Object[max];
        // A negative min creates nothing and leaves the pool empty.
        for (int i=0; i<min; i++) {
            pool[i] = instanceClass.newInstance();
        }
        // The pre-created instances are available right away
        current = Math.max(min, 0);
    }


    public synchronized Object getInstance() throws InstantiationException, IllegalAccessException {
        if (current > 0) {
            return pool[--current];
        }
        else {
            return instanceClass.newInstance();
        }
    }

    public synchronized void releaseInstance(Object instance) {
        // Once max instances are idle, further released ones are not kept.
        if (current < max) {
            pool[current++] = instance;
        }
    }

}
