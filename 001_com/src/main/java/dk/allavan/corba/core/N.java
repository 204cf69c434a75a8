/*
 * Answers the POA's policy questions from a list of policies, using the specification default for
 * any policy type the list does not contain. Each private accessor reads one policy type and
 * reduces it to its integer value. The public has* checks compare that value with one constant.
 * validate() runs those checks in a fixed order and throws InvalidPolicy for the first forbidden
 * combination it finds. The exception carries the list position of the policy being blamed.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ID_ASSIGNMENT_POLICY_ID;
import org.omg.PortableServer.ID_UNIQUENESS_POLICY_ID;
import org.omg.PortableServer.IMPLICIT_ACTIVATION_POLICY_ID;
import org.omg.PortableServer.ImplicitActivationPolicy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LIFESPAN_POLICY_ID;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.REQUEST_PROCESSING_POLICY_ID;
import org.omg.PortableServer.RequestProcessingPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.SERVANT_RETENTION_POLICY_ID;
import org.omg.PortableServer.ServantRetentionPolicy;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.THREAD_POLICY_ID;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

/**
 * The policies of a POA. A POA policy that is not given takes the default of the POA
 * specification (ORB-controlled threads, transient, unique system ids, no implicit activation,
 * retain, active object map only).
 */
class N extends PolicyList {
    ORB orb;

    /**
     * The array goes to PolicyList, which the accessors below query through get(type) and
     * find(type).
     */
    N(ORB orb, Policy[] policies) {
        super(policies);
        this.orb = orb;
    }

    /**
     * When get finds no policy of this type it returns null, and the default value is used
     * instead; the six accessors below follow the same pattern. A ThreadPolicy that is present
     * supplies its value through value().value().
     */
    private int threadValue() {
        ThreadPolicy p = (ThreadPolicy) get(THREAD_POLICY_ID.value);
        return p == null ? ThreadPolicyValue._ORB_CTRL_MODEL : p.value().value();
    }

    private int lifespanValue() {
        LifespanPolicy p = (LifespanPolicy) get(LIFESPAN_POLICY_ID.value);
        return p == null ? LifespanPolicyValue._TRANSIENT : p.value().value();
    }

    private int uniquenessValue() {
        IdUniquenessPolicy p = (IdUniquenessPolicy) get(ID_UNIQUENESS_POLICY_ID.value);
        return p == null ? IdUniquenessPolicyValue._UNIQUE_ID : p.value().value();
    }

    private int assignmentValue() {
        IdAssignmentPolicy p = (IdAssignmentPolicy) get(ID_ASSIGNMENT_POLICY_ID.value);
        return p == null ? IdAssignmentPolicyValue._SYSTEM_ID : p.value().value();
    }

    private int activationValue() {
        ImplicitActivationPolicy p = (ImplicitActivationPolicy) get(IMPLICIT_ACTIVATION_POLICY_ID.value);
        return p == null ? ImplicitActivationPolicyValue._NO_IMPLICIT_ACTIVATION : p.value().value();
    }

    private int retentionValue() {
        ServantRetentionPolicy p = (ServantRetentionPolicy) get(SERVANT_RETENTION_POLICY_ID.value);
        return p == null ? ServantRetentionPolicyValue._RETAIN : p.value().value();
    }

    private int processingValue() {
        RequestProcessingPolicy p = (RequestProcessingPolicy) get(REQUEST_PROCESSING_POLICY_ID.value);
        return p == null ? RequestProcessingPolicyValue._USE_ACTIVE_OBJECT_MAP_ONLY : p.value().value();
    }

    /**
     * Each check compares a single value. Under the defaults, the checks for single thread,
     * persistent, implicit activation, default servant and servant manager are false, and the
     * checks for unique id, system id and retain are true.
     */
    boolean hasSingleThreadPolicy() {
        return threadValue() == ThreadPolicyValue._SINGLE_THREAD_MODEL;
    }

    boolean hasPersistentPolicy() {
        return lifespanValue() == LifespanPolicyValue._PERSISTENT;
    }

    boolean hasUniqueIdPolicy() {
        return uniquenessValue() == IdUniquenessPolicyValue._UNIQUE_ID;
    }

    boolean hasSystemIdPolicy() {
        return assignmentValue() == IdAssignmentPolicyValue._SYSTEM_ID;
    }

    boolean hasImplicitActivationPolicy() {
        return activationValue() == ImplicitActivationPolicyValue._IMPLICIT_ACTIVATION;
    }

    boolean hasRetainPolicy() {
        return retentionValue() == ServantRetentionPolicyValue._RETAIN;
    }

    boolean hasUseDefaultServantPolicy() {
        return processingValue() == RequestProcessingPolicyValue._USE_DEFAULT_SERVANT;
    }

    /**
     * Because processing is one value, at most one of hasUseDefaultServantPolicy and
     * hasUseServantManagerPolicy is true.
     */
    boolean hasUseServantManagerPolicy() {
        return processingValue() == RequestProcessingPolicyValue._USE_SERVANT_MANAGER;
    }

    /**
     * Rejects the combinations the POA specification forbids, naming the offending policy.
     */
    void validate() throws InvalidPolicy {
        // An active object map alone requires RETAIN. Example: with only NON_RETAIN given,
        // processing stays at its map-only default, so this check throws. The request processing
        // policy is not in the list, so index() reports position 0.
        if (processingValue() == RequestProcessingPolicyValue._USE_ACTIVE_OBJECT_MAP_ONLY && !hasRetainPolicy())
            throw new InvalidPolicy((short) index(REQUEST_PROCESSING_POLICY_ID.value));
        // A default servant is rejected together with UNIQUE_ID; it is accepted only with
        // MULTIPLE_ID given explicitly.
        if (hasUseDefaultServantPolicy() && hasUniqueIdPolicy())
            throw new InvalidPolicy((short) index(REQUEST_PROCESSING_POLICY_ID.value));
        // Implicit activation requires both a system-assigned id and RETAIN; either one missing
        // blames the implicit activation policy.
        if (hasImplicitActivationPolicy() && (!hasSystemIdPolicy() || !hasRetainPolicy()))
            throw new InvalidPolicy((short) index(IMPLICIT_ACTIVATION_POLICY_ID.value));
    }

    /**
     * find returns a negative number when the type is absent, and that becomes 0, so InvalidPolicy
     * always gets an index that is not negative.
     */
    private int index(int type) {
        int i = find(type);
        return i < 0 ? 0 : i;
    }
}
