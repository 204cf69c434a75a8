/*
 * Wraps one ImplicitActivationPolicyValue as a POA policy. policy_type reports the implicit
 * activation policy id, copy makes a new policy with the same value, and destroy does nothing.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.ImplicitActivationPolicy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.IMPLICIT_ACTIVATION_POLICY_ID;

/**
 * The POA's ImplicitActivationPolicy: holds its value.
 */
class jb extends LocalObject implements ImplicitActivationPolicy {
    private final ImplicitActivationPolicyValue value;

    jb(ImplicitActivationPolicyValue value) {
        this.value = value;
    }

    public ImplicitActivationPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return IMPLICIT_ACTIVATION_POLICY_ID.value;
    }

    public Policy copy() {
        return new jb(value);
    }

    public void destroy() {
    }
}
