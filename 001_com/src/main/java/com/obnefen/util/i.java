package com.obnefen.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * A pool of threads running {@link h} jobs, now or at a given time. The worker threads are
 * daemons started on the first job; a caller may also lend its own thread with
 * {@link #performWork()} or {@link #run()}. A job that throws is logged and the thread goes on.
 */
public class i implements Runnable {
    static final Category log = Category.getInstance(i.class);

    protected String name;
    protected int size;

    /** Jobs due now, in the order they came. */
    protected LinkedList pending = new LinkedList();
    /** Jobs for later, ordered by time; elements are Object[] {Date, h}. */
    protected LinkedList scheduled = new LinkedList();

    protected List workers = new ArrayList();
    protected boolean started = false;
    protected boolean shutdown = false;

    public i(int size, String name) {
        this.size = size;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void executeLater(h job) {
        synchronized (this) {
            pending.addLast(job);
            startWorkers();
            notify();
        }
    }

    /** Runs job at or after when. */
    public void executeLater(h job, Date when) {
        synchronized (this) {
            int pos = 0;
            for (; pos < scheduled.size(); pos++) {
                Date at = (Date) ((Object[]) scheduled.get(pos))[0];
                if (at.after(when)) {
                    break;
                }
            }
            scheduled.add(pos, new Object[] { when, job });
            startWorkers();
            // The new job may be due before the one the workers wait for.
            notifyAll();
        }
    }

    /** The number of jobs due now and not yet taken. */
    public synchronized int pendingSize() {
        moveDueJobs();
        return pending.size();
    }

    /** Runs one due job in the calling thread, if there is one. */
    public void performWork() {
        h job;
        synchronized (this) {
            moveDueJobs();
            if (pending.isEmpty()) {
                return;
            }
            job = (h) pending.removeFirst();
        }
        runJob(job);
    }

    /** Serves jobs in the calling thread until the pool is shut down. */
    public void run() {
        while (true) {
            h job = nextJob();
            if (job == null) {
                return;
            }
            runJob(job);
        }
    }

    /** Stops the workers once their current job ends; jobs not yet run are dropped. */
    public void shutdown() {
        synchronized (this) {
            shutdown = true;
            pending.clear();
            scheduled.clear();
            notifyAll();
        }
    }

    protected synchronized h nextJob() {
        while (!shutdown) {
            moveDueJobs();
            if (!pending.isEmpty()) {
                return (h) pending.removeFirst();
            }
            try {
                if (scheduled.isEmpty()) {
                    wait();
                } else {
                    long delay = ((Date) ((Object[]) scheduled.getFirst())[0]).getTime() - System.currentTimeMillis();
                    if (delay > 0) {
                        wait(delay);
                    }
                }
            } catch (InterruptedException ex) {
                return null;
            }
        }
        return null;
    }

    /** Moves scheduled jobs whose time has come to the pending list; the caller holds the lock. */
    protected void moveDueJobs() {
        long now = System.currentTimeMillis();
        while (!scheduled.isEmpty()) {
            Object[] entry = (Object[]) scheduled.getFirst();
            if (((Date) entry[0]).getTime() > now) {
                break;
            }
            scheduled.removeFirst();
            pending.addLast(entry[1]);
        }
    }

    /** Starts the worker threads once; the caller holds the lock. */
    protected void startWorkers() {
        if (started || shutdown) {
            return;
        }
        started = true;
        for (int n = 0; n < size; n++) {
            Thread worker = new Thread(this, name + "-" + n);
            worker.setDaemon(true);
            workers.add(worker);
            worker.start();
        }
    }

    protected void runJob(h job) {
        try {
            job.execute();
        } catch (Throwable t) {
            log.error("Job " + job + " in thread pool " + name + " failed", t);
        }
    }
}
