package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

/**
 * The port an acceptor listens on, as a policy: type 8081 for IIOP, 8082 for SSL.
 */
class zb extends LocalObject implements Policy, com.obnefen.eas.api.c.b {
    private final int port;
    private final int type;

    zb(int port, int type) {
        this.port = port;
        this.type = type;
    }

    public int port() {
        return port;
    }

    public int policy_type() {
        return type;
    }

    public Policy copy() {
        return new zb(port, type);
    }

    public void destroy() {
    }
}
