/*
 * Immutable holder of a POA lifespan value, reported under the lifespan policy id. copy() makes a
 * new holder with the same value, and destroy() does nothing because the object holds no
 * resources.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.LIFESPAN_POLICY_ID;

/**
 * The POA's LifespanPolicy: holds its value.
 */
class LifespanPolicyImpl extends LocalObject implements LifespanPolicy {
    private final LifespanPolicyValue value;

    LifespanPolicyImpl(LifespanPolicyValue value) {
        this.value = value;
    }

    public LifespanPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return LIFESPAN_POLICY_ID.value;
    }

    public Policy copy() {
        return new LifespanPolicyImpl(value);
    }

    public void destroy() {
    }
}
