package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.IOP.IOR;

/**
 * Client connection to a remote server through one connector. The socket is opened on the
 * first request and opened again when it was closed; how replies are read is set by the ORB
 * property client.connection: "thread" (a reader thread, the default), "caller" (the waiting
 * caller reads) or "nio" (the selector reads).
 */
class Q extends Connection {
    static Category log = Category.getInstance(Q.class);

    /**
     * The open connection of a client, cleared by the connection when it closes.
     */
    static class ConnectionRef {
        private R value;

        synchronized void set(R value) {
            this.value = value;
        }

        synchronized R get() {
            return value;
        }
    }

    final F connector;
    final int timeout;
    final ConnectionRef ref = new ConnectionRef();
    private int next_request_id;

    Q(ORB orb, F connector, CharConverter converter, int timeout) {
        super(orb, converter);
        this.connector = connector;
        this.timeout = timeout;
    }

    synchronized int getNextRequestID() {
        return next_request_id++;
    }

    /**
     * Makes the output stream of a request, with room for the message header, and returns the
     * open connection.
     */
    v startClientInvocation(t request, ValueHolder output) {
        output.value = new CdrOutputStream(new e(new byte[128], 12, 0), orb, converter);
        return getConnection();
    }

    synchronized R getConnection() {
        R conn = ref.get();
        if (conn == null || conn.isClosed()) {
            h transport = timeout > 0 ? connector.connect(timeout * 1000L) : connector.connect();
            String mode = orb.__getStringProperty("client.connection", "thread");
            if ("nio".equals(mode))
                conn = new ServerConnection(orb, ref, transport, timeout);
            else if ("caller".equals(mode))
                conn = new ResponseReceiver(orb, ref, transport, timeout);
            else
                conn = new S(orb, ref, transport, timeout);
            if (log.isDebugEnabled())
                log.debug("connected " + conn);
            ref.set(conn);
        }
        return conn;
    }

    public boolean isConnected() {
        R conn = ref.get();
        return conn != null && !conn.isClosed();
    }

    public boolean isSecure() {
        return connector.isSSL();
    }

    public boolean isLocal() {
        return false;
    }

    public String getHostName() {
        return connector.getHostName();
    }

    public int getPort() {
        return connector.getPort();
    }

    ProfileInfo[] getUsableProfiles(IOR ior, PolicyList policies) {
        return connector.getUsableProfiles(ior, policies);
    }

    /**
     * Clients are equal when they reach the same end point the same way.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Q))
            return false;
        Q other = (Q) obj;
        return getPort() == other.getPort() && isSecure() == other.isSecure()
            && String.valueOf(getHostName()).equals(String.valueOf(other.getHostName()));
    }

    public int hashCode() {
        return String.valueOf(getHostName()).hashCode() ^ getPort();
    }

    public String toString() {
        return "client " + getHostName() + ":" + getPort() + (isSecure() ? " (ssl)" : "");
    }
}
