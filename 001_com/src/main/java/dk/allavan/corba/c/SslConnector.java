/*
 * Opens SSL connections to one host and port and picks out the IOR profiles that advertise that
 * same endpoint. The constructor resolves the host once, and both connect methods open a socket
 * through a security helper, turn off Nagle's algorithm and wrap the socket in a c. connect(long)
 * hands a ConnectTask to the ORB and waits on it with a time limit; the task and the waiting
 * thread share its socket, exception and timeout flag and meet on the task's monitor.
 * getUsableProfiles decodes each IIOP 1.1+ profile whose host equals this connector's host and
 * keeps every CSI mechanism whose SSL port or TLS address matches.
 */
package dk.allavan.corba.c;

import dk.allavan.corba.b_2;
import dk.allavan.corba.core.A;
import dk.allavan.corba.core.F;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.Z;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.h;
import dk.allavan.corba.core.ProfileInfo;
import dk.allavan.corba.core.PolicyList;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.TRANSIENT;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TransportAddress;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;
import org.omg.SSLIOP.SSL;

/**
 * Implements SSL connections.
 */

public class SslConnector extends F
{
    /**
     * Passed to each CdrInputStream built by process and to the SSL/TLS unmarshalling helpers, and
     * runs the ConnectTask in connect(long).
     */
    private ORB orb;
    private String host;
    private int port;
    /**
     * Resolved once in the constructor and used to open sockets, while the host string is kept
     * separately because profile matching compares names and not addresses.
     */
    private InetAddress address;

    private static Category log = Category.getInstance(SslConnector.class.getName());

    /**
     * Get the name of protocol that this connector implements.
     * Part of the {@link F} interface.
     * @return "SSLIOP".
     */
    public String protocol()
    {
        return "SSLIOP";
    }

    public int profileTag()
    {
        // 0 is TAG_INTERNET_IOP, the only profile tag that process accepts.
        return 0;
    }

    public void close()
    {
    }

    /**
     * Blocks with no time limit. A refused connection (ConnectException) becomes TRANSIENT, and
     * any other IOException becomes COMM_FAILURE.
     */
    public h connect()
    {
        SSLSocket socket = null;

        try
        {
            socket = com.obnefen.eas.security.a.a.getSocket(address,
                                                            new Integer(port),
                                                            null,
                                                            null,
                                                            null,
                                                            null);
            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("connected to " + address + ":" + port);
        }
        catch(ConnectException ex)
        {
            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed to connect to " + address + ":" + port, ex);

            throw new TRANSIENT();
        }
        catch(IOException ex)
        {
            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed to connect to " + address + ":" + port, ex);

            throw A.systemException(new COMM_FAILURE());
        }

        try
        {
            // With Nagle's algorithm off, small GIOP messages are sent at once. If the option
            // cannot be set, the socket is closed before the exception is thrown, so a failed call
            // leaves no open socket behind.
            socket.setTcpNoDelay(true);
        }
        catch(SocketException ex)
        {
            try { socket.close(); } catch(IOException ex2)
            {
                if(com.obnefen.eas.a.a.isDebugEnabled(log))
                    log.debug("failed to close (!)", ex2);
            }

            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed to setTcpNoDelay for " + socket, ex);

            throw A.systemException(new COMM_FAILURE());
        }

        // The socket passes to the returned object, and this connector keeps no reference to it.
        return new c(socket);
    }

    /**
     * A runnable task with a socket connection attempt.
     */
    private static class ConnectTask extends Z
    {
        /**
         * Written by run() on the connecting thread and read by waitForConnect(); the final
         * handoff happens inside the task's monitor.
         */
        SSLSocket socket;
        IOException ex;
        Thread connectThread;
        /**
         * Volatile because the waiter sets it while holding the monitor, but run() reads it both
         * before and after connecting without the lock.
         */
        volatile boolean timeout;

        /**
         * The class is static, so the address and port are read through this reference.
         */
        final SslConnector outer;

        ConnectTask(SslConnector outer)
        {
            this.outer = outer;
        }

        public void run()
        {
            // Skips connecting entirely if the waiter has already given up.
            if(timeout)
                return;

            // Recorded so that waitForConnect() can interrupt this thread when the time runs out.
            connectThread = Thread.currentThread();

            // relies on connectThread.interrupt() in waitForConnect()
            // to stop the thread on timeout

            try
            {
                // This overload takes only the address and port, unlike the six-argument call in
                // connect().
                socket = com.obnefen.eas.security.a.a.getSocket(outer.address, outer.port);
            }
            catch(IOException ex)
            {
                this.ex = ex;
                // socket is null -- ex is rethrown by waitForConnect()
            }

            // connection succeeded but client already timeout'ed,
            // so there's nobody to claim the connection
            if(timeout && socket != null)
            {
                try
                {
                    if(com.obnefen.eas.a.a.isDebugEnabled(log))
                        log.debug("late connect " + outer.address + ":" + outer.port + ", closing connection");

                    socket.close();
                }
                catch(IOException ex)
                {
                    socket = null;
                }
            }

            // The notify runs after success, failure and a late close alike, so the waiter is
            // woken in every outcome.
            synchronized(this)
            {
                notify();
            }
        }

        /**
         * Wait for connect for $timeout ms. returns null
         * if timeout expired. if socket was not successfully
         * created by run(), rethrow the IOException encountered.
         */
        SSLSocket waitForConnect(long timeout)
          throws IOException
        {
            // Keeping the start time lets the loop work out the remaining time again after an
            // interrupted wait, e.g. a timeout of 500 ms interrupted at 200 ms gives timeLeft 300.
            final long begin = System.currentTimeMillis();

            while(true)
            {
                if(socket != null)
                    return socket;

                long timeLeft = timeout - (System.currentTimeMillis() - begin);
                // A negative value means the budget is spent; the null tells connect(long) to
                // report COMM_FAILURE.
                if(timeLeft < 0)
                    return null;

                synchronized(this)
                {
                    try
                    {
                        wait(timeLeft);
                    }
                    catch(InterruptedException ex)
                    {
                        // An interrupt of the waiting thread does not abort the wait; the loop
                        // restarts with the reduced remaining time.
                        continue;
                    }

                    if(socket != null)
                        return socket;

                    // Rethrowing the stored IOException keeps a ConnectException distinct, so
                    // connect(long) can map a refused connection to TRANSIENT.
                    if(this.ex != null)
                        throw ex;

                    // timeout reached
                    this.timeout = true;
                    // The timeout flag is set before the interrupt, so a connect that still
                    // completes in run() sees it and closes the orphaned socket.
                    connectThread.interrupt();

                    // if the connect still succeeds, run() closes the socket
                    return null;
                }
            }
        }
    }

    /**
     * @param us milliseconds to wait for TCP connect; 0 waits without a timeout.
     */
    public h connect(long us)
    {
        // A zero limit falls back to the blocking connect().
        if(us == 0l)
            return connect();

        SSLSocket socket = null;

        try
        {
            ConnectTask task = new ConnectTask(this);
            // The ORB runs the task, and waitForConnect then blocks the current thread for at most
            // us milliseconds.
            orb.__run(task);
            socket = task.waitForConnect(us);
        }
        catch(ConnectException ex)
        {
            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed to connect " + address + ":" + port, ex);

            // The message carries the host name, port and timeout, unlike the plain TRANSIENT
            // thrown by connect().
            throw new TRANSIENT("cannot connect to " + host + ":" + port + "; timeout=" + us);
        }
        catch(IOException ex)
        {
            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed to connect " + address + ":" + port, ex);

            throw A.systemException(new COMM_FAILURE("cannot connect (timeout?)"));
        }

        // A null socket with no exception means the time limit expired.
        if(socket == null)
            throw A.systemException(new COMM_FAILURE("cannot connect (timeout?)"));

        try
        {
            socket.setTcpNoDelay(true);
        }
        catch(SocketException ex)
        {
            try { socket.close(); } catch(IOException ex2) { }

            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                log.debug("failed setTcpNoDelay " + address + ":" + port, ex);

            throw A.systemException(new COMM_FAILURE("setTcpNoDelay failed"));
        }

        return new c(socket);
    }

    public ProfileInfo[] getUsableProfiles(IOR ior,
                                       PolicyList pred)
    {
        // Entries follow profile order first and then component and mechanism order within each
        // profile.
        ArrayList r = new ArrayList();

        for(int i = 0;i < ior.profiles.length;i++)
        {
            // The loop index is stored as ProfileInfo.index, so a caller can find the source entry
            // in ior.profiles.
            process(ior.profiles[i], r, i);
        }

        // When nothing matches, the result is an empty array, never null.
        ProfileInfo[] t = new ProfileInfo[r.size()];
        r.toArray(t);
        return t;
    }

    /**
     * Checks whether a profile is usable, and if so adds it
     * to a list of usable profiles. Note that it is only
     * checked whether the profile <i>looks</i> usable; its
     * addresses do not actually have to be bindable.
     */
    void process(TaggedProfile prof,
                 ArrayList list,
                 int index)
    {
        // TAG_INTERNET_IOP
        if(prof.tag != 0)
            return;

        // The body fields are read first, and the component sequence follows in the same stream,
        // so the reads must stay in this order.
        CdrInputStream data = new CdrInputStream(prof, orb);
        ProfileBody_1_0 prof100 = ProfileBody_1_0Helper.read(data);
        if(!sameHost(prof100.host))
            return;

        // IIOP 1.0 bodies carry no component list, so only version 1.1 and later can yield usable
        // entries; other major versions are skipped too.
        if(prof100.iiop_version.minor >= 1 && prof100.iiop_version.major == 1)
        {
            TaggedComponent[] tc = TaggedComponentSeqHelper.read(data);
            processComponentList(prof100, tc, list, index);
        }
    }

    /**
     * Process a component list for a profile; find CSI security
     * mechanism list components and process those.
     */
    void processComponentList(ProfileBody_1_0 prof,
                              TaggedComponent[] components,
                              ArrayList list,
                              int index)
    {
        for(int i = 0;i < components.length;i++)
        {
            // 33 is TAG_CSI_SEC_MECH_LIST; all other components are ignored.
            if(components[i].tag == 33)
            {
                CompoundSecMechList mlist =
                    CompoundSecMechListHelper.read(new CdrInputStream(components[i], null));

                // A list that fails to decode into an object is skipped, and later components are
                // still examined.
                if(mlist == null)
                    continue;

                for(int j = 0;j < mlist.mechanism_list.length;j++)
                {
                    CompoundSecMech mech = mlist.mechanism_list[j];

                    // transport_mech values:
                    // TAG_SSL_SEC_TRANS = 20;
                    // TAG_TLS_SEC_TRANS = 36;

                    if(mech.transport_mech.tag == 20)
                    {
                        // match against this connector's port
                        SSL ssl = b_2.unmarshalSSL(orb, mech.transport_mech);
                        // IDL ports are unsigned shorts, e.g. port 50000 arrives as the short
                        // -15536 and us2i turns it back into 50000.
                        int mport_y = us2i(ssl.port);

                        // An SSL mechanism carries only a port, so the host was already checked
                        // against the profile's host in process().
                        if(port == mport_y)
                        {
                            ProfileInfo iorProp = new ProfileInfo();

                            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                                log.debug("found usable SSL profile");

                            iorProp.components = components;
                            iorProp.major = prof.iiop_version.major;
                            iorProp.minor = prof.iiop_version.minor;
                            iorProp.key  = prof.object_key;
                            iorProp.index = index;
                            iorProp.mechanism = mech;
                            list.add(iorProp);
                        }
                    }
                    else if(mech.transport_mech.tag == 36)
                    {
                        TLS_SEC_TRANS tls = b_2.unmarshalTLS(orb, mech.transport_mech);

                        // One address matching both host and port is enough; the search stops at
                        // the first match and adds a single entry for the mechanism.
                        boolean hostAndPortMatch = false;
                        for(int k = 0;k < tls.addresses.length;k++)
                        {
                            TransportAddress addr = tls.addresses[k];
                            if(us2i(addr.port) == port 
                               && sameHost(addr.host_name))
                            {
                                hostAndPortMatch = true;
                                break;
                            }
                        }

                        if(hostAndPortMatch)
                        {
                            ProfileInfo iorProp = new ProfileInfo();
                            iorProp.components = components;
                            iorProp.major = prof.iiop_version.major;
                            iorProp.minor = prof.iiop_version.minor;
                            iorProp.key   = prof.object_key;
                            iorProp.index = index;
                            iorProp.mechanism = mech;

                            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                                log.debug("found usable TLS profile");

                            list.add(iorProp);
                        }

                    }
                }
            }
        }
    }


    /**
     * Check whether profile host name matches.
     */
    private boolean sameHost(String profhost)
    {
        // Equality is case-sensitive and uses no DNS lookup.
        if(host.equals(profhost))
            return true;

        return false;
    }


    /**
     * The host is resolved at construction, so an unknown name makes construction fail with
     * COMM_FAILURE carrying the resolver's message.
     */
    public SslConnector(ORB orb, String host, int port)
    {
        this.orb = orb;

        try
        {
            this.address = InetAddress.getByName(host);
        }
        catch(UnknownHostException ex)
        {
            throw A.systemException(new COMM_FAILURE(ex.getMessage()));
        }

        this.host = host;
        this.port = port;
    }

    public int hashCode()
    {
        // Combines the port with the resolved address's hash; an unresolved (null) address adds 0.
        return port + (address == null ? 0 : address.hashCode());
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        if(!(obj instanceof SslConnector))
            return false;

        SslConnector c = (SslConnector)obj;

        if(port != c.port)
            return false;

        // Two connectors are equal when their ports match and either the host strings or the
        // resolved addresses are equal, so two different names for one address compare equal.
        if((host.equals(c.host)) || (address.equals(c.address)))
            return true;

        return false;
    }

    /**
     * Unsigned short to int.
     */
    private int us2i(short i)
    {
        // The 0xFFFF mask removes sign extension, e.g. (short) -1 becomes 65535.
        return ((int)i) & 0xFFFF;
    }

    public String getHostName()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isSSL()
    {
        // Always true, because every connection this class opens is an SSLSocket.
        return true;
    }

}
