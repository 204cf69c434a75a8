package dk.allavan.corba.core;

import java.util.Collection;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TRANSIENT;

/**
 * Connection processor with one daemon thread per connection that reads every reply and wakes the
 * invocation waiting for it, so callers only wait and never read the transport.
 */
public final class S extends R
{

    /**
     * Create processor with one active thread receiving response messages.
     */
    S(final ORB orb, Q.ConnectionRef reference,
      h t, long timeout)
    {
        super(orb, reference, t, timeout);
        // make a thread that reads responses from the transport
        // and wakes up the waiting invocations

        ////////////////////////////////////////
        // create daemon thread as a resource //
        // for orb to manage.                 //
        ////////////////////////////////////////
        Z daemon = new Z()
        {
            public void run()
            {
                // The loop ends only when state leaves STATE_ACTIVE; a failed read has already
                // called exception(), which moves the state on.
                while (state == STATE_ACTIVE) {

                    // get next response (will call exception if it fails)
                    updateTime();
                    t pr = get_next_response(true);
                    if (pr != null) {
                        // we got an invocation representing a response
                        // to a request message, so wake it up
                        synchronized (pr.receiveLock) {
                            pr.receiveLock.notify();
                        }
                    }
                }
                // With no pending invocations there is nobody left to wake.
                if (pendingResponses.size() == 0) {
                    return;
                }

                // must be orderly shutdown and we have pending calls; they
                // will never get their reply, so break their lock
                TRANSIENT ex = new TRANSIENT("connection closed", 0, CompletionStatus.COMPLETED_MAYBE);
                // Closing first means any later send() fails with TRANSIENT instead of adding to
                // pendingResponses.
                exception(STATE_CLOSED,ex);
                Collection invocations = pendingResponses.values();
                t[] buf = new t[invocations.size()];
                buf = (t[]) invocations.toArray(buf);
                for (int i=0; i<buf.length; i++) {
                    t inv = buf[i];
                    // The failure is set while holding the lock, so the woken receive() sees it
                    // once it rechecks the state.
                    synchronized (inv.receiveLock) {
                        // exception will be throw by receive
                        inv.setFailureException(ex);
                        inv.receiveLock.notify();
                    }
                }
            }
        };
        ////////////////////////////////////////
        orb.__run(daemon);
    }

    public boolean receive(t inv, boolean block)
            throws x
    {
        long waitTime = 0;
        long orbWaitTime = 0;
        long timeout = 0;
        // A non-blocking call waits up to the request timeout, which is in seconds: 5 gives a
        // deadline 5000 ms from now. A timeout of 0 means wait with no limit.
        if (!block) {
            waitTime = inv.policies.getRequestTimeout();
            timeout = System.currentTimeMillis() + waitTime*1000;
            if (waitTime == 0) {
                block = true;
            }
        }

        synchronized (inv.receiveLock) {

            while (inv.isExpectingResult()) {
                // This is checked on every wake, so a closed connection fails the call with the
                // first recorded exception and COMPLETED_MAYBE.
                if (state != STATE_ACTIVE) {
                    throw new x(exception, CompletionStatus.COMPLETED_MAYBE);
                }
                try {
                    if (block) {
                        inv.receiveLock.wait();
                    } else {
                        long age = timeout - System.currentTimeMillis();
                        // Only positive waits reach wait(age), because wait(0) would block with no
                        // limit.
                        if (age <= 0) {
                            throw new x(new TRANSIENT("message response time out"), CompletionStatus.COMPLETED_MAYBE);
                        }
                        inv.receiveLock.wait(age);
                    }
                }
                catch (InterruptedException ex) {
                }
            }
        }
        // we have woken up, and thus the result must be available
        return true;
    }
}
