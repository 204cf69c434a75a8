/*
 * Holds an IdUniquenessPolicyValue fixed at construction; copy makes a new policy with the same
 * value, and destroy does nothing, so the value never changes.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdUniquenessPolicy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ID_UNIQUENESS_POLICY_ID;

/**
 * The POA's IdUniquenessPolicy: holds its value.
 */
class IdUniquenessPolicyImpl extends LocalObject implements IdUniquenessPolicy {
    private final IdUniquenessPolicyValue value;

    IdUniquenessPolicyImpl(IdUniquenessPolicyValue value) {
        this.value = value;
    }

    public IdUniquenessPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return ID_UNIQUENESS_POLICY_ID.value;
    }

    public Policy copy() {
        // The copy holds the same value object.
        return new IdUniquenessPolicyImpl(value);
    }

    public void destroy() {
    }
}
