/*
 * Tracks one unit of JCA Work through the states INITIAL, ACCEPTED, STARTED and COMPLETED, or
 * REJECTED, sending the matching WorkListener event at each step. accept moves it to ACCEPTED, and
 * waitForStart blocks its caller until another thread moves the unit out of ACCEPTED or an
 * absolute deadline passes, which rejects it. execute runs the work under the constructing
 * thread's context class loader and records the unit in a thread-local. Around the run it suspends
 * any current transaction, calls start, and always calls complete. setState calls notifyAll on the
 * object's monitor, which is how the waiting and executing threads meet.
 */
package com.obnefen.eas.connector.kernlet;

import com.obnefen.eas.api.comm.b;

import java.util.ArrayList;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkRejectedException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * Implementation of WorkManager work item.
 */
public class WorkUnit implements com.obnefen.util.h {

    static Category log = Category.getInstance(WorkUnit.class);

    private Work work;
    
    /**
     * Maximum milliseconds allowed between requestTime and start; zero or negative disables the
     * check in start.
     */
    private long startTimeout;
    
    private ExecutionContext ctx;
    
    private WorkListener listener;
    
    private long requestTime;
    
    private f manager;
    
    /**
     * Holds one of the STATE_ constants and is written only through setState, so each change wakes
     * waiters.
     */
    private int state;

    public static final int STATE_INITIAL = 0;
    
    public static final int STATE_ACCEPTED = 1;
    
    public static final int STATE_REJECTED = 2;
    
    public static final int STATE_STARTED = 3;
    
    public static final int STATE_COMPLETED = 4;
    
    /**
     * Set when start rejects the unit or the run fails; passed to the workRejected and
     * workCompleted events and returned by getWorkException.
     */
    private WorkException exception;
    
    private long startTime;
    
    /**
     * Captured from the constructing thread so the work runs under that loader, whichever thread
     * executes it.
     */
    private ClassLoader workClassLoader;
    
    /**
     * Holds the unit executing on this thread; execute saves the previous value and restores it,
     * so nested executions unwind correctly.
     */
    static final ThreadLocal current = new ThreadLocal();
    
    static WorkUnit getCurrent() {
        return (WorkUnit)current.get();
    }
    
    public WorkUnit(f manager, 
        Work work,
        long startTimeout,
        ExecutionContext ctx,
        WorkListener listener) {
        this.manager = manager;
        this.work = work;
        this.startTimeout = startTimeout;
        this.ctx = ctx;
        this.listener = listener;
        this.requestTime = System.currentTimeMillis();
        workClassLoader = Thread.currentThread().getContextClassLoader();
    }
    
    long getRequestTime() {
        return requestTime;
    }
    
    public void execute() {
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        WorkUnit parent = getCurrent();
        Thread.currentThread().setContextClassLoader(workClassLoader);
        try {
            current.set(this);
            execute0();
        } finally {
            current.set(parent);
            Thread.currentThread().setContextClassLoader(oldCL);
        }
    }
    
    public void execute0() {
        boolean started = false;
        boolean completed = false;
        try {
            if (ctx != null) {
                TransactionManager txMgr = manager.getTransactionManager();
                // Any transaction on the worker thread is suspended so the work runs outside it;
                // the finally block resumes it.
                Transaction tx = txMgr.suspend();
                try {
                    // The timeout is divided by 1000 and truncated to int, so 30500 becomes 30.
                    txMgr.setTransactionTimeout((int)(ctx.getTransactionTimeout() / 1000));
                    ctx.getXid();
                    // TODO Notify parent xid
                    
                    start();
                    // start leaves the unit REJECTED once the start timeout has passed; run is
                    // then skipped and complete returns without an event.
                    if (getState() == STATE_STARTED) {
                        started = true;
                        try {
                            work.run();
                        } finally {
                            // This runs even if run throws, so every delivery still recorded as
                            // open gets finishedMarshallingReturnValue.
                            finishDeliveries();
                        }
                        completed = true;
                    }
                } finally {
                    ctx.getXid();
                    // TODO Notify parentXid completion
                    if (tx != null) {
                        txMgr.resume(tx);
                    }
                    
                    // A value of 0 restores the transaction manager's default timeout for later
                    // transactions on this thread.
                    txMgr.setTransactionTimeout(0);
                }
            } else {
                start();
                if (getState() == STATE_STARTED) {
                    started = true;
                    try {
                        work.run();
                    } finally {
                        finishDeliveries();
                    }
                    completed = true;
                }
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Exception e) {
            // started without completed means run or finishDeliveries threw; otherwise the failure
            // came from transaction handling or start.
            if (started && !completed) {
                if (hasWorkListener()) {
                    if (log.isDebugEnabled())
                        log.error(work.getClass().getName()
                            + ".run() throws exception", e);
                } else {
                    log.warn(work.getClass().getName()
                        + ".run() throws exception", e);
                }
            } else {
                log.error("internal error in work processing", e);
            }
                        
            // Wrapping the cause makes it visible to the workCompleted event and to
            // getWorkException.
            exception = new WorkCompletedException("0", e); 
        } finally {
            complete();
        }
    }
    
    private boolean hasWorkListener() {
        return listener != null;
    }
    
    private synchronized void complete() {
        // A rejected unit has already sent its workRejected event, so nothing more is reported.
        if (getState() == STATE_REJECTED) return; // Work rejected
        if (getState() != STATE_STARTED) {
            throw new IllegalStateException("Cannot complete work unit");
        }
        try {
            if (listener != null) listener.workCompleted(new WorkEvent(manager, WorkEvent.WORK_COMPLETED,
                work, exception));
        } catch (ThreadDeath td) {
            throw td;
        } catch (RuntimeException t) {
            log.error("failed to notify WorkListener.workCompleted", t);
        }
        setState(STATE_COMPLETED);
    }
    
    public void accept() {
        // Listener failures below are logged rather than propagated, so the state still advances.
        if (getState() != STATE_INITIAL) {
            throw new IllegalStateException("Cannot accept work unit");
        }
        try {
            if (listener != null) listener.workAccepted(new WorkEvent(manager, WorkEvent.WORK_ACCEPTED,
                work, null));
        } catch (ThreadDeath td) {
            throw td;
        } catch (RuntimeException t) {
            log.error("failed to notify WorkListener.workAccepted", t);
        }
        setState(STATE_ACCEPTED);
    }
    
    public synchronized void start() {
        if (getState() == STATE_REJECTED) return; // Work rejected
        if (getState() != STATE_ACCEPTED) {
            throw new IllegalStateException("Cannot start work unit");
        }
        
        startTime = System.currentTimeMillis();
        // Example: with a startTimeout of 5000, a request at 1000 and a start at 7000, the gap of
        // 6000 exceeds 5000, so the unit is rejected instead of started.
        if (startTimeout > 0 && startTime - getRequestTime() > startTimeout) {
            exception = new WorkRejectedException("1");
            try {
                if (listener != null) listener.workRejected(new WorkEvent(manager, WorkEvent.WORK_REJECTED,
                    work, exception));
            } catch (ThreadDeath td) {
                throw td;
            } catch (RuntimeException t) {
                log.error("failed to notify WorkListener.workRejected", t);
            }
            setState(STATE_REJECTED);
            return;
        }
        
        try {
            // The last event argument is the start delay in milliseconds measured from the
            // request.
            if (listener != null) listener.workStarted(new WorkEvent(manager, WorkEvent.WORK_STARTED,
                work, null, startTime - requestTime));
        } catch (ThreadDeath td) {
            throw td;
        } catch (RuntimeException t) {
            log.error("failed to notify WorkListener.workStarted", t);
        }
        setState(STATE_STARTED);
    }
    
    void reject() {
        // reject is allowed only from INITIAL or ACCEPTED; the event carries whatever exception is
        // set at that moment.
        if (getState() != STATE_ACCEPTED && getState() != STATE_INITIAL) {
            throw new IllegalStateException("Cannot reject work unit");
        }
        try {
            if (listener != null) listener.workRejected(new WorkEvent(manager, WorkEvent.WORK_REJECTED,
                work, exception));
        } catch (ThreadDeath td) {
            throw td;
        } catch (RuntimeException t) {
            log.error("failed to notify WorkListener.workRejected", t);
        }
        setState(STATE_REJECTED);
    }
    
    public WorkException getWorkException() {
        return exception;
    }
    
    /**
     * Loops while the unit is ACCEPTED, waking on setState's notifyAll or when the remaining time
     * runs out. Throws WorkException if the manager becomes inactive, or WorkRejectedException if
     * the deadline passes while the unit is still ACCEPTED.
     */
    public long waitForStart(long startTimeoutAbs) throws WorkException {
        while (getState() == STATE_ACCEPTED) {
            if (!manager.isActive()) {
                throw new WorkException("0");
            }
            // Example: a deadline of 10000 checked at 9400 waits up to 600 ms; checked at 10100
            // the value is -100 and the deadline branch runs.
            long timeoutRel = startTimeoutAbs - System.currentTimeMillis();
            if (timeoutRel < 0) {
                synchronized (this) {
                    // The state is checked again under the lock because start and setState lock
                    // the same monitor, so the state cannot change between this check and reject.
                    if (getState() == STATE_ACCEPTED) {
                        reject();
                        throw new WorkRejectedException("1");
                    }
                    // WorkUnit began executing asynchronously
                    return startTime - requestTime;
                }
            }
            synchronized (this) {
                try {
                    this.wait(timeoutRel);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
        // Reached once the unit is no longer ACCEPTED; the elapsed time is measured up to now, not
        // up to startTime.
        return System.currentTimeMillis() - getRequestTime();
    }
    
    private synchronized void setState(int state) {
        this.state = state;
        this.notifyAll();
    }
    
    private int getState() {
        return state;
    }
    
    /**
     * Deliveries begun through beforeDelivery and not yet ended through afterDelivery; created
     * lazily, so null means no delivery was ever begun.
     */
    private ArrayList unfinishedInvocationBlocks;
    
    void beforeDelivery(b inv) {
        if (unfinishedInvocationBlocks == null) unfinishedInvocationBlocks = new ArrayList();
        unfinishedInvocationBlocks.add(inv);
    }
    
    void afterDelivery(b inv) {
        if (unfinishedInvocationBlocks == null) throw new IllegalStateException("beforeDelivery not called");
        unfinishedInvocationBlocks.remove(inv);
    }
    
    /**
     * Entries are not removed here; each one still in the list gets one
     * finishedMarshallingReturnValue call.
     */
    private void finishDeliveries() {
        if (unfinishedInvocationBlocks == null) return;
        
        for (int i = 0; i < unfinishedInvocationBlocks.size(); i++) {
            b inv = (b)unfinishedInvocationBlocks.get(i);
            inv.finishedMarshallingReturnValue();
        }
    }
}
