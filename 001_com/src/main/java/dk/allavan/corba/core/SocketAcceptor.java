package dk.allavan.corba.core;

/**
 * A server acceptor for blocking transports: each accept runs on a thread of the ORB's
 * acceptor pool, which then serves the accepted connection.
 */
class SocketAcceptor extends ServerAcceptor {

    SocketAcceptor(ORB orb, Transport transport_acceptor, ServerAdapter adapter) {
        super(orb, transport_acceptor, adapter);
    }

    /**
     * Only a transition out of HOLDING starts an accept task, so repeated activate calls do not
     * start extra listeners.
     */
    public synchronized void activate() {
        if (getState() == 0) {
            setState(1);
            orb.__run_acceptor(new AcceptTask());
        }
    }
}
