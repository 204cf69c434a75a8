/*
 * Holds an IdAssignmentPolicyValue fixed at construction; copy makes a new policy with the same
 * value, and destroy does nothing, so the value never changes.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.ID_ASSIGNMENT_POLICY_ID;

/**
 * The POA's IdAssignmentPolicy: holds its value.
 */
class IdAssignmentPolicyImpl extends LocalObject implements IdAssignmentPolicy {
    private final IdAssignmentPolicyValue value;

    IdAssignmentPolicyImpl(IdAssignmentPolicyValue value) {
        this.value = value;
    }

    public IdAssignmentPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return ID_ASSIGNMENT_POLICY_ID.value;
    }

    public Policy copy() {
        // The copy holds the same value object.
        return new IdAssignmentPolicyImpl(value);
    }

    public void destroy() {
    }
}
