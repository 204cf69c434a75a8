/*
 * Connection that forwards request IDs, profile selection, sending and receiving to the server
 * object it holds rather than doing any I/O of its own. Its closed state mirrors the server's
 * destroyed flag, and it reports itself as local, connected and secure on the local host with port
 * 0.
 */
package dk.allavan.corba.core;

import com.obnefen.eas.util.Util;

import org.omg.IOP.IOR;

class LocalConnection extends Connection implements v {

    /**
     * Shared target of every forwarded call; also the only field that equals compares.
     */
    ob server;

    LocalConnection(ORB orb, ob server) {
        super(orb, CharConverter.getDefaultConverter());
        this.server = server;
    }

    /**
     * close() does not affect this; only the server being destroyed does.
     */
    public boolean isClosed() {
        return server.destroyed;
    }

    int getNextRequestID() {
        return server.getNextRequestID();
    }

    /**
     * Hands out a dummy ClientOutput with an empty buffer and returns this
     * connection.
     */
    v startClientInvocation(t req,
                                     final ValueHolder output) {

        byte[] bytes = new byte[128];
        output.value = new CdrOutputStream(new e(bytes,0,0), orb, null);
        return this;
    }


    ProfileInfo[] getUsableProfiles(IOR ior, PolicyList options)
    {
        return server.getUsableProfiles(ior, options);
    }


    public boolean send(t req) {
        return server.send(req);
    }

    public boolean receive(t res, boolean wait) {
        return server.receive(res, wait);
    }

    public boolean sendReceive(t req) {
        return server.sendReceive(req);
    }

    /**
     * Two local connections are equal when their server objects are equal, whatever else differs.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LocalConnection))
            return false;
        LocalConnection c = (LocalConnection) obj;
        return server.equals(c.server);
    }

    /**
     * Left empty, so isClosed keeps following the server's state.
     */
    public void close() {
    }

    public String getHostName() {
        return Util.getLocalHost();
    }

    public int getPort() {
        return 0;
    }

    public boolean isLocal() {
        return true;
    }

    public boolean isConnected() {
        return true;
    }

    public boolean isSecure() {
        return true;
    }
}
