/*
 * Immutable holder of a POA request processing value, reported under the request processing policy
 * id. copy() makes a new holder with the same value, and destroy() does nothing because the object
 * holds no resources.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.RequestProcessingPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.REQUEST_PROCESSING_POLICY_ID;

/**
 * The POA's RequestProcessingPolicy: holds its value.
 */
class RequestProcessingPolicyImpl extends LocalObject implements RequestProcessingPolicy {
    private final RequestProcessingPolicyValue value;

    RequestProcessingPolicyImpl(RequestProcessingPolicyValue value) {
        this.value = value;
    }

    public RequestProcessingPolicyValue value() {
        return value;
    }

    public int policy_type() {
        return REQUEST_PROCESSING_POLICY_ID.value;
    }

    public Policy copy() {
        return new RequestProcessingPolicyImpl(value);
    }

    public void destroy() {
    }
}
