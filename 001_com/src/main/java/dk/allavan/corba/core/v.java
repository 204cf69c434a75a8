package dk.allavan.corba.core;

/**
 * An open client connection as requests see it: sends a request and waits for its reply.
 */
public interface v {
    boolean send(t request) throws x;

    boolean receive(t request, boolean block) throws x;

    boolean sendReceive(t request) throws x;

    boolean isClosed();
}
