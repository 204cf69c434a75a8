/*
 * Resolves a host name once, opens TCP sockets to that host and port and hands each to a new
 * IiopConnection, and picks out of an IOR the IIOP profiles that address this same host and port.
 * Connection failures become CORBA system exceptions: refusals and timeouts TRANSIENT, other I/O
 * errors and unknown hosts COMM_FAILURE. Two instances are equal when they share the port and
 * either the host name or the resolved address, which lets callers drop duplicate connectors.
 */
package dk.allavan.corba.a;

import dk.allavan.corba.core.A;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.F;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.PolicyList;
import dk.allavan.corba.core.ProfileInfo;
import dk.allavan.corba.core.h;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.TRANSIENT;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;

/**
 * Opens plain IIOP connections to one host and port.
 */
public class IiopConnector extends F {
    private static final Category log = Category.getInstance(IiopConnector.class.getName());

    private final ORB orb;
    private final String host;
    private final int port;
    /**
     * Resolved once in the constructor, so every connect reuses the same answer; equals and
     * hashCode also rely on it.
     */
    private final InetAddress address;

    public IiopConnector(ORB orb, String host, int port) {
        this.orb = orb;
        try {
            this.address = InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            // An unknown host fails at construction, before any connect is tried, as a
            // COMM_FAILURE passed through A.systemException.
            throw A.systemException(new COMM_FAILURE(ex.getMessage()));
        }
        this.host = host;
        this.port = port;
    }

    public String protocol() {
        return "IIOP";
    }

    public int profileTag() {
        // TAG_INTERNET_IOP
        return 0;
    }

    /**
     * Each connect hands its socket to the returned transport, so there is nothing to release.
     */
    public void close() {
    }

    public h connect() {
        // A timeout of 0 is handed on to Socket.connect, where it means waiting without limit.
        return connect(0);
    }

    /**
     * Connects within timeout milliseconds, 0 meaning no limit. A refused or timed out connect
     * is TRANSIENT, other failures COMM_FAILURE.
     */
    public h connect(long timeout) {
        // The socket is created unconnected so that the timeout can be applied to the connect step
        // itself.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), (int) timeout);
            // Disables Nagle's algorithm so small messages are sent at once instead of being held
            // back to merge with later data.
            socket.setTcpNoDelay(true);
        } catch (ConnectException ex) {
            // Every failure path closes the socket before throwing, so no descriptor stays open.
            close(socket);
            if (log.isDebugEnabled())
                log.debug("failed to connect to " + address + ":" + port, ex);
            throw new TRANSIENT("cannot connect to " + host + ":" + port);
        } catch (SocketTimeoutException ex) {
            close(socket);
            throw new TRANSIENT("cannot connect to " + host + ":" + port + "; timeout=" + timeout);
        } catch (IOException ex) {
            close(socket);
            if (log.isDebugEnabled())
                log.debug("failed to connect to " + address + ":" + port, ex);
            throw A.systemException(new COMM_FAILURE(ex.getMessage()));
        }
        if (log.isDebugEnabled())
            log.debug("connected to " + address + ":" + port);
        // The connection takes over the socket; this connector keeps no reference to it, which is
        // why close has nothing to do.
        return new IiopConnection(socket);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * The IIOP profiles of the IOR that name this connector's host and port.
     */
    public ProfileInfo[] getUsableProfiles(IOR ior, PolicyList policies) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < ior.profiles.length; i++) {
            TaggedProfile prof = ior.profiles[i];
            if (prof.tag != 0)
                continue;
            // The profile data is one encapsulation; the same stream is read on for the components
            // that follow the 1.0 body.
            CdrInputStream data = new CdrInputStream(prof, orb);
            ProfileBody_1_0 body = ProfileBody_1_0Helper.read(data);
            // The host is compared as a string, so a profile naming the machine by another name or
            // address does not match. The IDL port is unsigned but held in a Java short; masking
            // turns, for example, -1 into 65535 before comparing.
            if (!host.equals(body.host) || (body.port & 0xFFFF) != port)
                continue;
            ProfileInfo info = new ProfileInfo();
            info.index = i;
            info.major = body.iiop_version.major;
            info.minor = body.iiop_version.minor;
            info.key = body.object_key;
            // Only IIOP 1.1 and later bodies carry a component list after the 1.0 fields; a 1.0
            // profile gets an empty array rather than null.
            if (body.iiop_version.major == 1 && body.iiop_version.minor >= 1)
                info.components = TaggedComponentSeqHelper.read(data);
            else
                info.components = new TaggedComponent[0];
            list.add(info);
        }
        ProfileInfo[] result = new ProfileInfo[list.size()];
        list.toArray(result);
        return result;
    }

    public String getHostName() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSSL() {
        return false;
    }

    public int hashCode() {
        return port + address.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IiopConnector))
            return false;
        IiopConnector other = (IiopConnector) obj;
        // Same port plus either an identical host string or an equal resolved address, so two
        // names that resolve to the same address on the same port count as one connector.
        return port == other.port && (host.equals(other.host) || address.equals(other.address));
    }

    public String toString() {
        return "IIOP connector " + host + ":" + port;
    }
}
