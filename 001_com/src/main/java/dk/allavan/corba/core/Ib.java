package dk.allavan.corba.core;

/**
 * The servers of a POA manager: one accepting server per transport acceptor, and the local
 * server for colocated clients. They follow the manager's state.
 */
class Ib {
    final ORB orb;
    final AcceptorRef[] servers;
    final ob local;

    Ib(ORB orb, Transport[] acceptors, ServerAdapter adapter) {
        this.orb = orb;
        servers = new AcceptorRef[acceptors.length];
        for (int i = 0; i < acceptors.length; i++)
            servers[i] = new AcceptorRef(orb, acceptors[i], adapter);
        local = new ob(orb, acceptors, adapter);
    }

    void activate() {
        for (int i = 0; i < servers.length; i++)
            servers[i].activate();
    }

    void hold() {
        for (int i = 0; i < servers.length; i++)
            servers[i].hold();
    }

    void destroy() {
        for (int i = 0; i < servers.length; i++)
            servers[i].destroy();
        local.destroyed = true;
    }

    ob getLocalServer() {
        return local;
    }
}
