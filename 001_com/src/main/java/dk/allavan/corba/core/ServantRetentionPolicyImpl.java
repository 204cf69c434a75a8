/*
 * Immutable holder of a POA servant retention value, reported under the servant retention policy
 * id. copy() makes a new holder with the same value, and destroy() does nothing because the object
 * holds no resources.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.ServantRetentionPolicy;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.SERVANT_RETENTION_POLICY_ID;

/**
 * The POA's ServantRetentionPolicy: holds its value.
 */
class ServantRetentionPolicyImpl extends LocalObject implements ServantRetentionPolicy {
    private final ServantRetentionPolicyValue value;

    ServantRetentionPolicyImpl(ServantRetentionPolicyValue value) {
        this.value = value;
    }

    public ServantRetentionPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return SERVANT_RETENTION_POLICY_ID.value;
    }

    public Policy copy() {
        return new ServantRetentionPolicyImpl(value);
    }

    public void destroy() {
    }
}
