/*
 * Immutable holder of a POA thread value, reported under the thread policy id. copy() makes a new
 * holder with the same value, and destroy() does nothing because the object holds no resources.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;
import org.omg.PortableServer.THREAD_POLICY_ID;

/**
 * The POA's ThreadPolicy: holds its value.
 */
class ThreadPolicyImpl extends LocalObject implements ThreadPolicy {
    private final ThreadPolicyValue value;

    ThreadPolicyImpl(ThreadPolicyValue value) {
        this.value = value;
    }

    public ThreadPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return THREAD_POLICY_ID.value;
    }

    public Policy copy() {
        return new ThreadPolicyImpl(value);
    }

    public void destroy() {
    }
}
