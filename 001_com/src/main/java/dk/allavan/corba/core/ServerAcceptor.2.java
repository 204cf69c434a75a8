package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

/**
 * The <code>Lifecycle</code> of a server connection handler.
 */
class ServerAcceptor extends Task implements com.obnefen.util.h {
    Category log = Category.getInstance(ServerAcceptor.class);
    ORB orb;
    TransportAcceptor transport_acceptor;
    ObjectAdapter adapter;
    private volatile int state;

    private volatile int active_invocations;
    private int max_concurrent_jobs;

    ServerAcceptor(ORB orb,
                   TransportAcceptor transport_acceptor,
                   ObjectAdapter adapter) {
        this.orb = orb;
        this.transport_acceptor = transport_acceptor;
        this.adapter = adapter;
        this.state = Lifecycle.STATE_HOLDING;

        // A value of 0 disables the limit on concurrent invocations.
        this.max_concurrent_jobs = orb.__getIntProperty("maxjobs", 0);
    }

    @Override
    public final void execute() {
        try {
            run();
        } catch (Throwable t) {
            log.error("GIOPThreadedServerAcceptor Task execute", t);
        }
    }

    public ORB getORB() {
        return orb;
    }

    public int getState() {
        return state;
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    /**
     * Blocks while the state equals the given value. It always throws once the acceptor is closed,
     * including when it was already closed on entry.
     */
    public void waitWhileState(int state) {
        if (this.state == state && this.state != Lifecycle.STATE_CLOSED) {
            synchronized(this) {
                while (this.state == state && this.state != Lifecycle.STATE_CLOSED) {
                    try {
                        this.wait();
                    } catch (InterruptedException ignore) {
                        // ignore
                    }
                }
            }
        }
        if (this.state == Lifecycle.STATE_CLOSED) {
            throw new INTERNAL("connection closed");
        }
    }

    void setState(int state) {
        // notify wakes only one waiter; other threads blocked in waitWhileState stay asleep until
        // the next state change.
        if (this.state != state) {
            synchronized(this) {
                this.state = state;
                this.notify();
            }
        }
    }

    void close() {
        closeConnections();
        transport_acceptor.close();
    }

    /**
     * Closing wakes the thread blocked in accept by connecting to our own listening endpoint, and
     * only then closes the transports. Errors from that connect are logged and swallowed.
     */
    public void destroy() {
        if (state == Lifecycle.STATE_CLOSED) {
            return; // already destroyed
        }

        switch (state) {
        case Lifecycle.STATE_HOLDING:
        case Lifecycle.STATE_ACTIVE:
            setState(Lifecycle.STATE_CLOSED);
            break;
        case Lifecycle.STATE_CLOSED:
        default:
            break;
        }

        // attempt a self-connect in order to wake up the listening thread
        boolean did_connect = false;
        try {
            if (state == Lifecycle.STATE_CLOSED) {
                if (log.isDebugEnabled()) {
                    log.debug("destroying ServerAcceptor...");
                }
                transport_acceptor.connect();
                close();
                did_connect = true;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("connect not issued, state = " + state);
                }
            }
        } catch (Exception ignore) {
            if (log.isDebugEnabled()) {
                log.debug("error in self-connect", ignore);
            }
        } finally {
            if (log.isDebugEnabled()) {
                log.debug("end of destroy; did_connect = " + did_connect);
            }
        }
    }

    public synchronized void hold() {
        if (state == Lifecycle.STATE_ACTIVE) {
            setState(Lifecycle.STATE_HOLDING);
        }
        // wake a thread waiting on this monitor
        this.notify();
    }

    /**
     * Only a transition out of HOLDING starts an accept task, so repeated activate calls do not
     * start extra listeners.
     */
    public synchronized void activate() {
        if (state == Lifecycle.STATE_HOLDING) {
            setState(Lifecycle.STATE_ACTIVE);
            orb.__run_acceptor(new AcceptTask(this));
        }
    }

    /**
     * Accept and handle (blocks until the connection is serviced)
     */
    public void run() {
        if (state == Lifecycle.STATE_CLOSED) {
            return;
        }
        Transport transport = null;
        try {
            // A communication failure in accept tears down the whole acceptor.
            transport = transport_acceptor.accept(true);
        } catch (COMM_FAILURE ignore) {
            destroy();
        }
        if (state == Lifecycle.STATE_CLOSED) {
            try {
                transport_acceptor.close();
            } catch (SystemException ignore) {
                // ignore
            }
            return;
        }
        // check to see if we need to spawn a new acceptor thread
        if (state == Lifecycle.STATE_ACTIVE) {
            orb.__run_acceptor(new AcceptTask(this));
        }
        // service the connection with the current thread
        if (transport != null) {
            new ConnectionHandler(this, transport).run();
        }
    }

    int getActiveInvocations() {
        return active_invocations;
    }

    /**
     * With a limit set, this blocks while the active count is above max_concurrent_jobs. The
     * strict comparison lets max_concurrent_jobs + 1 invocations run at once.
     */
    public synchronized void incrementActiveInvocations() {
        if (max_concurrent_jobs != 0) {
            while (active_invocations > max_concurrent_jobs) {
                try {
                    wait();
                } catch (InterruptedException ignore) {
                    // ignore
                }
            }
        }
        active_invocations++;
    }

    public synchronized void decrementActiveInvocations() {
        active_invocations--;
        if (max_concurrent_jobs != 0) {
            notify();
        }
    }
}
