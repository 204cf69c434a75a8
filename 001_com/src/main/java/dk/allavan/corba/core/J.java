package dk.allavan.corba.core;

/**
 * Thrown out of a skeleton when a user exception reply cannot be started; the POA then drops
 * the invocation, whose reply is already settled.
 */
class J extends RuntimeException {
    J() {
        super("cannot begin user exception reply");
    }
}
