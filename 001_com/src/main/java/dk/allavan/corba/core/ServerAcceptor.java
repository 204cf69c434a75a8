/*
 * Runs the server side of a listening transport and keeps an integer state that the connections it
 * creates read back: 0 holding, 1 active and 4 closed, matching the constants in
 * ServerConnection.Accepted. activate() moves 0 to 1 and passes connectionAcceptorJob to
 * E.get().accept; each connection reported to that job while active is served by a new
 * ServerConnection.Accepted. run() is a blocking path: it accepts one transport, starts another
 * AcceptTask on the ORB while still active, then serves the accepted transport on the current
 * thread. destroy() marks the acceptor closed and issues a connect on the transport, and run()
 * closes the transport once it sees state 4. Request threads bracket each invocation with
 * incrementActiveInvocations and decrementActiveInvocations, which throttle against the "maxjobs"
 * property.
 */
package dk.allavan.corba.core;

import java.io.IOException;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

class ServerAcceptor extends AbstractAcceptor {

    ORB orb;
    Transport transport_acceptor;
    ServerAdapter adapter;

    /**
     * Written only inside synchronized blocks but read without a lock, so it is volatile.
     */
    private volatile int state;

    private volatile int active_invocations;
    private int max_concurrent_jobs;

    ServerAcceptor(ORB orb, Transport transport_acceptor, ServerAdapter adapter) {
        this.orb = orb;
        this.transport_acceptor = transport_acceptor;
        this.adapter = adapter;
        this.state = 0;

        // A value of 0 disables the limit on concurrent invocations.
        this.max_concurrent_jobs = orb.__getIntProperty("maxjobs", 0);
    }

    public ORB getORB() {
        return orb;
    }

    public int getState() {
        return state;
    }

    public ServerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The unlocked first test skips locking when the state already differs. The loop rechecks
     * under the monitor and ignores interrupts. It throws INTERNAL whenever the state ends up at
     * 4, including when it was already 4 on entry.
     */
    public void waitWhileState(int state) {
        if (this.state == state && this.state != 4) {
            synchronized (this) {
                while (this.state == state && this.state != 4) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
        if (this.state == 4)
            throw new INTERNAL("connection closed");
    }

    /**
     * Does nothing when the state is unchanged. notify() wakes only one thread waiting on this
     * monitor.
     */
    void setState(int a_state) {
        if (state != a_state) {
            synchronized (this) {
                state = a_state;
                notify();
            }
        }
    }

    /**
     * Only states 0 and 1 move to 4. From any other non-closed state no connect is issued, and the
     * debug log records that state. A failing connect is logged at debug level and not rethrown.
     */
    public void destroy() {
        if (state == 4)
            return;

        switch (state) {
            case 0:
            case 1:
                setState(4);
        }

        boolean did_connect = false;

        try {
            if (state == 4) {
                if (log.isDebugEnabled())
                    log.debug("destroying ServerAcceptor...");
                transport_acceptor.connect();

                did_connect = true;
            }
            else if (log.isDebugEnabled())
                log.debug("connect not issued, state = " + state);
        }
        catch (Exception ex) {
            if (log.isDebugEnabled())
                log.debug("error in self-connect", ex);
        }
        finally {
            if (log.isDebugEnabled())
                log.debug("end of destroy; did_connect = " + did_connect);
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

    /**
     * The notify lets one thread blocked in incrementActiveInvocations re-test the count.
     */
    public synchronized void decrementActiveInvocations() {
        active_invocations--;
        if (max_concurrent_jobs != 0) {
            notify();
        }
    }

    /**
     * A call in any state still notifies, so one waiter on this monitor re-tests its condition.
     */
    public synchronized void hold() {
        if (state == 1)
            setState(0);

        notify();
    }

    /**
     * A call in any state other than 0 does nothing. If accept throws IOException it is rethrown
     * as INTERNAL with the IOException as its cause.
     */
    public synchronized void activate() {
        if (state == 0) {
            setState(1);
            try {
                E.get().accept(transport_acceptor, 0, connectionAcceptorJob);
            }
            catch (IOException e) {
                SystemException ex = new INTERNAL("cannot initiate acceptor job");
                ex.initCause(e);
                throw ex;
            }
        }
    }

    /**
     * Registered connections are closed before the listening transport itself.
     */
    void close() {
        closeConnections();
        transport_acceptor.close();
    }

    /**
     * Accept and handle (blocks until the connection is serviced)
     */
    public void run() {
        if (state == 4) {
            return;
        }
        h transport = null;
        try {
            // A communication failure in accept tears down the whole acceptor.
            transport = transport_acceptor.accept(true);
        } catch (COMM_FAILURE ignore) {
            destroy();
        }
        // A close failing with a SystemException is ignored, because the acceptor is already
        // closed.
        if (state == 4) {
            try {
                transport_acceptor.close();
            } catch (SystemException ignore) {
                // ignore
            }
            return;
        }
        // check to see if we need to spawn a new acceptor thread
        if (state == 1) {
            // The next accept is queued before this thread serves its connection, so accepting
            // continues while the connection runs.
            orb.__run_acceptor(new AcceptTask());
        }
        // service the connection with the current thread
        if (transport != null) {
            new GiopConnection(this, transport).run();
        }
    }

    /**
     * Runs one blocking accept on a thread of the acceptor pool.
     */
    class AcceptTask extends Z {
        /**
         * Any Throwable is logged here and not passed on to the thread that runs the task.
         */
        public void run() {
            try {
                ServerAcceptor.this.run();
            } catch (Throwable t) {
                log.error("GIOPThreadedServerAcceptor Task execute", t);
            }
        }
    }

    D connectionAcceptorJob = new AcceptorJob();

    class AcceptorJob implements D {

        // invoked when an incoming connection was detected
        public boolean connectionAvailable(h tran) {
            // A job called after close() closes the acceptor's connections and transport and
            // reports false. In holding state it reports false without touching the transport.
            if (state == 4) {
                try {
                    close();
                } catch (SystemException e) { }
                return false;
            }
            if (state == 1) {
                new ServerConnection.Accepted(ServerAcceptor.this, tran).run();
                return true;
            }
            else
                return false;
        }

        public void inputAvailable(h transport, e buffer) {}

        public void outputDone(h transport, e buffer){}

        public void connectionException(SystemException ex) {}
    }

    static Category log;

    static {
        // Resolves the class object once through Class.forName, caches it in logClass, and turns a
        // ClassNotFoundException into NoClassDefFoundError.
        Class clazz$ = ServerAcceptor.logClass;
        if (clazz$ == null)
            try {
                clazz$ = logClass = Class.forName("dk.allavan.corba.core.ServerAcceptor");
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }

        log = Category.getInstance(clazz$);
    }

    static Class logClass;

}
