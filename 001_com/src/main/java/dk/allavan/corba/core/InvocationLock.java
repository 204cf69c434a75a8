package dk.allavan.corba.core;

/**
 * A lock for the SINGLE_THREAD_MODEL policy: one invocation at a time, re-entrant for the
 * thread holding it (a servant may call back into its own POA).
 */
class InvocationLock {
    private Thread owner;
    private int count;

    synchronized void lock() {
        Thread me = Thread.currentThread();
        while (owner != null && owner != me) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
        owner = me;
        count++;
    }

    synchronized void unlock() {
        if (owner != Thread.currentThread())
            throw new IllegalMonitorStateException("not the lock owner");
        if (--count == 0) {
            owner = null;
            notifyAll();
        }
    }
}
