/*
 * Dispatches read and accept jobs for transports. When a transport exposes a SelectableChannel,
 * read and accept wrap it in a SelectJob for the single SelectorWorker; otherwise a blocking Job
 * is handed to pool. The worker thread loops forever: it expires jobs whose deadline has passed
 * from a TreeSet ordered by absolute deadline, selects with the nearest remaining deadline as
 * timeout, runs selected() for each ready key and registers again the jobs that ask for more work.
 * Other threads only add to the registrations list and wake the selector, so channel registration
 * happens on the worker thread. Results and errors reach callers only through handler callbacks.
 */
package dk.allavan.corba.core;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

/**
 * Helper singleton object that runs read and accept jobs on transports.
 * Transports that provide a selectable channel are monitored by a selector
 * worker thread; all other transports are served by a thread pool. A job
 * is finished when either the operation completes or its timeout has
 * elapsed.
 */
public class E {
    /**
     * Return values of SelectJob.selected(): CONTINUE makes the worker register the job again,
     * DONE drops it.
     */
    static final boolean CONTINUE = true;
    static final boolean DONE = false;

    static Category log =
            Category.getInstance(E.class);

    /**
     * Receives the Job instances created for transports whose getChannel() returns null.
     */
    com.obnefen.util.i pool;

    /**
     * Number of SelectorWorker threads the constructor starts; chooseSelectorWorker uses only
     * index 0.
     */
    static final int SELECTOR_COUNT = 1;
    SelectorWorker[] workers;

    int counter;
    /**
     * Set lazily by get().
     */
    static E singleton;

    /**
     * Base of the blocking jobs; the relative timeout becomes an absolute deadline, e.g. 500 at
     * time T gives T+500, while 0 gives Long.MAX_VALUE as "no deadline" and a negative value is
     * rejected.
     */
    abstract class Job implements com.obnefen.util.h {
        long absTimeout;
        D handler;

        Job(long timeout, D handler) {
            this.handler = handler;

            if (timeout < 0L) {
                throw new IllegalArgumentException("timeout < 0");
            }

            if (timeout == 0L) {
                this.absTimeout = Long.MAX_VALUE;
            } else {
                this.absTimeout = System.currentTimeMillis() + timeout;
            }
        }
    }

    /**
     * Base of the selector-driven jobs; the ordering by absTimeout lets the worker read the
     * nearest deadline from queue.first().
     */
    abstract class SelectJob implements Comparable {
        long absTimeout;
        D handler;
        /**
         * Set when the worker registers the channel; the expiry pass uses it to cancel the key of
         * a job whose deadline has passed.
         */
        SelectionKey selectionKey;

        /**
         * Called by the worker after the key is cancelled and the channel made blocking again;
         * returning CONTINUE queues the job for a fresh registration.
         */
        abstract boolean/* moreWork */selected(
                int readyOps);

        /**
         * Called by the worker when the deadline passes before the channel became ready.
         */
        abstract void selectTimedOut();

        abstract SelectableChannel channel();

        abstract int getOp();

        SelectJob(long timeout, D handler) {
            this.handler = handler;

            if (timeout == 0L) {
                this.absTimeout = Long.MAX_VALUE;
            } else {
                this.absTimeout = System.currentTimeMillis() + timeout;
            }
        }

        /**
         * Earlier deadlines sort first, and jobs without a deadline (Long.MAX_VALUE) sort last.
         */
        public int compareTo(
                Object o) {
            if (o == this) {
                return 0;
            }
            SelectJob so = (SelectJob) o;

            if (absTimeout < so.absTimeout) {
                return -1;
            } else if (absTimeout == so.absTimeout) {
                // jobs with the same timeout are ordered by hash code, so that
                // distinct jobs are not treated as equal (and dropped) by
                // java.util.TreeSet.
                int diff = so.hashCode() - hashCode();

                if (diff == 0) {
                    log.error("hash codes are equal!");
                }

                return diff;
            } else {
                return 1;
            }
        }
    }

    class ReadJob extends Job {
        h transport;
        e buffer;

        public void execute() {
            try {
                // No deadline: wait in a blocking receive.
                if (this.absTimeout == Long.MAX_VALUE) {
                    transport.receive(this.buffer, true);
                } else {
                    // Remaining time, e.g. deadline T+500 checked at T+200 gives 300 ms; if it is
                    // already zero or negative no receive is made and the buffer is handed on as
                    // it stands.
                    long timeout = this.absTimeout - System.currentTimeMillis();
                    // The int parameter of receive_timeout cannot hold more, so larger remainders
                    // are clamped to Integer.MAX_VALUE.
                    if (timeout >= (long) Integer.MAX_VALUE) {
                        transport.receive_timeout(this.buffer, Integer.MAX_VALUE);
                    } else if (timeout > 0L) {
                        transport.receive_timeout(this.buffer, (int) timeout);
                    }
                }
                // Reached in every case without an exception, so the handler may get a buffer that
                // is only partly filled.
                handler.inputAvailable(this.transport, this.buffer);
            } catch (SystemException se) {
                handler.connectionException(se);
            }
        }

        ReadJob(h transport,
                e buffer, long timeout, D handler) {
            super(timeout, handler);
            this.transport = transport;
            this.buffer = buffer;
        }
    }

    /**
     * Runs one non-blocking receive per readiness event and stays registered until the buffer is
     * full or the deadline passes.
     */
    class AsyncReadJob extends SelectJob {
        h transport;
        e buffer;

        boolean /* moreWork */selected(
                int readyOps) {
            try {
                // A non-blocking receive may fill only part of the buffer.
                transport.receive(buffer, false);
            } catch (SystemException se) {
                if (log.isDebugEnabled()) {
                    log.debug("exception in receive (peer disconnected?)",
                            se);
                }

                handler.connectionException(se);
                return DONE;
            }

            // A full buffer completes the job.
            if (!buffer.hasRemaining()) {
                if (log.isDebugEnabled()) {
                    log.debug("buffer is full; async job completed");
                }

                handler.inputAvailable(transport, buffer);
                // done
                return DONE;
            } else if (absTimeout <= System.currentTimeMillis()) {
                if (log.isDebugEnabled()) {
                    log.debug("timed out; async job completed");
                }

                // The deadline has passed, so the partial buffer is delivered.
                handler.inputAvailable(transport, buffer);
                // done
                return DONE;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("received partial result; " +
                            buffer.remaining() + "b remaining");
                }
                // The worker registers the job again for the rest of the buffer.
                return CONTINUE;
            }
        }

        /**
         * Called on expiry, so the handler always gets one inputAvailable call even when the
         * buffer is not full.
         */
        void selectTimedOut() {
            // buffer may not be filled, but the job is forced down.
            handler.inputAvailable(transport, buffer);
        }

        SelectableChannel channel() {
            return transport.getChannel();
        }

        AsyncReadJob(h transport, e buffer, long timeout, D handler) {
            super(timeout, handler);

            this.transport = transport;
            this.buffer = buffer;
        }

        int getOp() {
            return SelectionKey.OP_READ;
        }
    }

    /**
     * Accepts in a loop until the handler returns false, an exception occurs or the deadline has
     * passed; the deadline is checked only after an accept returns, so with timeout 0 only the
     * handler or an exception ends the loop.
     */
    class AcceptJob extends Job {
        Transport acceptor;

        public void execute() {
            while (true) {
                try {
                    h transport = acceptor.accept(true);
                    boolean callAgain = handler.connectionAvailable(transport);

                    if (!callAgain || absTimeout < System.currentTimeMillis()) {
                        break;
                    }
                } catch (SystemException se) {
                    handler.connectionException(se);
                    break;
                }
            }
        }

        AcceptJob(Transport acceptor,
                long timeout, D handler) {
            super(timeout, handler);
            this.acceptor = acceptor;
        }
    }

    /**
     * Accepts one connection per readiness event and keeps the job registered while the handler
     * wants more and the deadline has not passed.
     */
    class AsyncAcceptJob extends SelectJob {
        Transport acceptor;

        boolean /* moreWork */selected(int readyOps) {
            SystemException se = null;
            boolean notInterrupted = true;
            h transport;

            try {
                transport = acceptor.accept(false);
            } catch (SystemException se2) {
                handler.connectionException(se2);
                return DONE;
            }

            // A null transport gets no callback, but the job still continues if its deadline is
            // live.
            if (transport == null) {
                log.error("async accept failed");
            } else {
                try {
                    notInterrupted = handler.connectionAvailable(transport);
                } catch (RuntimeException ex) {
                    log.error("error in callback", ex);
                }
            }
            if (notInterrupted && absTimeout >= System.currentTimeMillis()) {
                return CONTINUE;
            }
            return DONE;
        }

        /**
         * Expiry of an accept job gives the handler no callback.
         */
        void selectTimedOut() {
        }

        int getOp() {
            return SelectionKey.OP_ACCEPT;
        }

        SelectableChannel channel() {
            return acceptor.getChannel();
        }

        AsyncAcceptJob(Transport acceptor,
                long timeout, D handler) {
            super(timeout, handler);

            this.acceptor = acceptor;
        }
    }

    /**
     * Daemon thread, started by its own constructor, that owns one Selector.
     */
    static class SelectorWorker extends Thread {
        Selector selector;
        /**
         * Registered jobs ordered by deadline; every access synchronizes on the set itself.
         */
        SortedSet queue;
        /**
         * Jobs waiting to be registered by the worker thread, filled by register() and by jobs
         * that return CONTINUE.
         */
        List registrations;
        final E owner;

        class Registration {
            int op;
            SelectJob job;
        }

        SelectorWorker(E owner,
                int threadCounter) throws IOException {
            super("selector worker #" + threadCounter);

            this.owner = owner;
            this.registrations = new ArrayList();
            this.selector = Selector.open();
            this.queue = new TreeSet();
            setDaemon(true);
            start();
        }

        /**
         * The channel and interest set come from job.channel() and job.getOp() when the worker
         * performs the registration.
         */
        void register(SelectableChannel c,
                int op, SelectJob job) {
            synchronized (registrations) {
                registrations.add(job);
            }
            // Without the wakeup a select with no timeout would not return to pick up the new job.
            selector.wakeup();
        }

        /**
         * Any Throwable ends the thread after logging; run0 also returns when a select fails.
         */
        public void run() {
            try {
                run0();
            } catch (Throwable e) {
                log.error("unhandled in selector thread", e);
            }
        }

        void run0() {
            int selectCount;

            for (;;) { // main loop
                if (log.isDebugEnabled()) {
                    log.debug("select main loop");
                }

                // time out expired jobs
                long firstTimeout = 0L;

                // Removes jobs from the head while their deadlines have passed, e.g. head deadline
                // now-5 gives -5 and the job expires, next head now+300 gives 300 and the loop
                // stops, so select waits at most 300 ms.
                synchronized (queue) {
                    for (;;) {
                        if (queue.size() == 0) {
                            firstTimeout = 0L;// wait indefinitely
                            break;
                        }
                        SelectJob sj = (SelectJob) queue.first();

                        // Jobs without a deadline sort last, so one at the head means no job has a
                        // deadline and select waits with 0, i.e. indefinitely.
                        if (sj.absTimeout == Long.MAX_VALUE) {
                            firstTimeout = 0L;// wait indefinitely
                            break;
                        }
                        firstTimeout = sj.absTimeout - System.currentTimeMillis();

                        if (firstTimeout >= 0L) {
                            break;// not timed out
                        }
                        queue.remove(sj);// first

                        if (sj.selectionKey != null) {
                            try {
                                // Removing the key from the selected set stops a readiness event
                                // already recorded from being dispatched for the expired job.
                                selector.selectedKeys().remove(
                                        sj.selectionKey);
                                sj.selectionKey.cancel();
                                // to be sure
                                sj.selectionKey.channel().configureBlocking(
                                        true);
                            } catch (IOException ioe) {
                                log.error("failure in timed out job", ioe);

                                try {
                                    sj.handler.connectionException(
                                            new INTERNAL(
                                            "cannot configure to blocking"));
                                } catch (Throwable e) {
                                    log.debug("exception in inputException",
                                            e);
                                }
                            }

                        }

                        try {
                            if (log.isDebugEnabled()) {
                                log.debug("job timed out: " + sj);
                            }
                            sj.selectTimedOut();
                        } catch (Throwable e) {
                            log.debug("exception in time-out", e);
                        }
                    }
                }

                // The selectNow in the registration step can leave keys in the selected set; if so
                // the loop must not block in select.
                selectCount = selector.selectedKeys().size();
                if (selectCount == 0) {
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("entering select loop, timeout=" +
                                    firstTimeout);
                        }
                        // Returns on readiness, on a wakeup from register(), or after firstTimeout
                        // ms.
                        selectCount = selector.select(firstTimeout);

                    } catch (IOException e) {
                        log.error("select failed", e);
                        return;
                    } finally {
                        if (log.isDebugEnabled()) {
                            log.debug("exited select loop; count = " +
                                    selectCount);
                        }
                    }
                } else {
                    int count2;
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("entering selectNow, selectCount=" +
                                    selectCount);
                        }
                        count2 = selector.selectNow();

                        if (log.isDebugEnabled()) {
                            log.debug("exited selectNow, selectCount=" +
                                    count2);
                        }
                    } catch (IOException e) {
                        log.error("selectNow failed", e);
                        return;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("############## RERUNNING SELECT LOOP ################# " +
                                count2);
                    }
                }
                Set selectedKeys = selector.selectedKeys();
                int skSize = selectedKeys.size();

                if (log.isDebugEnabled()) {
                    log.debug("found " + skSize + " selected keys");
                }

                if (skSize != 0) {
                    // Works on an array copy of the selected keys; the set is cleared after the
                    // loop.
                    SelectionKey[] sk = new SelectionKey[skSize];

                    selectedKeys.toArray(sk);
                    for (int i = 0; i < skSize; i++) {
                        SelectionKey key = sk[i];
                        int readyOps = key.readyOps();
                        // The attachment is the job passed to register.
                        SelectJob sj = (SelectJob) key.attachment();

                        // Cancelling first makes the key invalid, which lets the channel go back
                        // to blocking mode; a channel with a valid key cannot.
                        key.cancel();
                        boolean moreWork = false;

                        // to be sure
                        try {
                            key.channel().configureBlocking(true);
                        } catch (IOException e) {
                            sj.handler.connectionException(
                                    new INTERNAL(
                                    "cannot configure to blocking"));
                        }
                        // Taken out of the deadline queue so the expiry pass cannot also fire for
                        // a job that is being handled.
                        synchronized (queue) {
                            queue.remove(sj);
                        }
                        try {
                            moreWork = sj.selected(readyOps);
                        } catch (Throwable e) {
                            log.debug("exception in selected()", e);
                        }
                        // The job is registered again in the registration step of this same pass.
                        if (moreWork) {
                            synchronized (registrations) {
                                registrations.add(sj);
                            }
                        }
                    }
                    // The Selector never removes keys from its selected set itself.
                    selectedKeys.clear();
                }

                // Holding the lock for the whole step makes register() from other threads wait
                // until the list is drained.
                synchronized (registrations) {
                    int regSize = registrations.size();

                    if (regSize != 0) {
                        try {
                            // A cancelled key stays in the selector until the next select
                            // operation, and registering its channel again before that throws
                            // CancelledKeyException.
                            selector.selectNow();
                        } catch (IOException e) {
                            log.error("selectNow failed", e);
                        }
                    }
                    for (int k = 0; k < regSize; k++) {
                        SelectJob regJob = (SelectJob)
                                registrations.get(k);

                        try {
                            SelectableChannel sc = regJob.channel();

                            // A channel must be non-blocking to be registered with a Selector.
                            sc.configureBlocking(false);
                            try {
                                regJob.selectionKey =
                                        sc.register(selector,
                                        regJob.getOp(),
                                        regJob);
                            } catch (CancelledKeyException cke) {
                                log.error("unable to register " + regJob,
                                        cke);
                            }

                            // The job enters the deadline queue even when registration failed, so
                            // its expiry still runs.
                            synchronized (queue) {
                                queue.add(regJob);
                            }

                        } catch (IOException e) {
                            log.debug("exception in registration",
                                    e);


                            // unable to configure channel to be non blocking
                            try {
                                regJob.handler.connectionException(
                                        new INTERNAL(
                                        "channel closed"));
                            } catch (Throwable ex) {
                                log.debug("exception in inputException",
                                        ex);
                            }
                        }
                    }

                    registrations.clear();
                } // synchronized
            } // main loop
        }
    }

    // ============= ConnectionSelector ===========================

    private E() throws IOException {
        pool = new com.obnefen.eas.threadpool.b(100, "selector pool");

        workers = new SelectorWorker[SELECTOR_COUNT];
        for (int i = 0; i < SELECTOR_COUNT; i++) {
            workers[i] = new SelectorWorker(this, i);
        }
    }

    /**
     * Double-checked lazy creation; if the Selector cannot be opened the error is logged, null is
     * returned and a later call tries again.
     */
    public static E get() {
        if (singleton == null) {
            synchronized (E.class) {
                if (singleton == null) {
                    try {
                        singleton = new E();
                    } catch (IOException e) {
                        log.error("cannot initialize ConnectionSelector",
                                e);
                    }
                }
            }
        }
        return singleton;
    }

    private void register(SelectableChannel c, int op, SelectJob job) {
        // With SELECTOR_COUNT 1 every job goes to the same worker.
        SelectorWorker worker = chooseSelectorWorker();

        worker.register(c, SelectionKey.OP_READ, job);
    }

    private SelectorWorker chooseSelectorWorker() {
        return workers[0];
    }

    /**
     * The transport's channel decides the path: selector job when getChannel() is non-null, pool
     * job otherwise.
     */
    public void read(h transport,
            e buffer, long timeout, D handler) {
        SelectableChannel sc = transport.getChannel();

        if (sc != null) {
            if (log.isDebugEnabled()) {
                log.debug("registering async read job on " + transport);
            }
            register(sc, SelectionKey.OP_READ,
                    new AsyncReadJob(transport, buffer, timeout, handler));
        } else {
            if (log.isDebugEnabled()) {
                log.debug("registering synchroneous read job on " + transport);
            }
            // proceed with ordinary thread pool operation
            pool.executeLater(new ReadJob(transport, buffer, timeout, handler));
        }
    }

    /**
     * Same split as read: a selectable channel gets an AsyncAcceptJob, otherwise a blocking
     * AcceptJob is passed to pool.
     */
    public void accept(Transport acceptor,
            long timeout, D handler) throws IOException {
        SelectableChannel sc = acceptor.getChannel();

        if (sc != null) {
            register(sc, SelectionKey.OP_ACCEPT,
                    new AsyncAcceptJob(acceptor, timeout, handler));
        } else {
            // proceed with ordinary thread pool operation
            pool.executeLater(new AcceptJob(acceptor, timeout, handler));
        }
    }
}
