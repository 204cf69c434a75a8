/*
 * Contract for a component with states numbered from holding (0) to closed (4), an
 * active-invocation counter, waiting out a state, and hold, activate and destroy transitions.
 */
package dk.allavan.corba.core;

public interface Lifecycle {
    static final int STATE_HOLDING = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_CLOSING = 2;
    static final int STATE_ERROR = 3;
    static final int STATE_CLOSED = 4;

    void incrementActiveInvocations();
    void decrementActiveInvocations();
    int getState();
    void waitWhileState(int state);
    ServerAdapter getAdapter();
    ORB getORB();
    void destroy();
    void hold();
    void activate();
}
