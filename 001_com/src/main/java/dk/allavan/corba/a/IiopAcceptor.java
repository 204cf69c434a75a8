/*
 * Listens for IIOP connections on a server socket bound in the constructor and wraps each accepted
 * socket in an IiopConnection; connect opens a client connection to this acceptor's own host and
 * port. add_profiles writes the acceptor's host and port into an object reference as a tagged
 * profile. get_local_profiles does the reverse: it scans a reference's profiles for those whose
 * host and port match this acceptor and returns their versions, keys and components. close
 * releases the server socket and clears the field, after which getChannel returns null.
 */
package dk.allavan.corba.a;

import com.obnefen.eas.util.Util;

import dk.allavan.corba.core.A;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.CdrOutputStream;
import dk.allavan.corba.core.e;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.Transport;
import dk.allavan.corba.core.h;
import dk.allavan.corba.core.ProfileInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IIOP.ProfileBody_1_1;
import org.omg.IIOP.ProfileBody_1_1Helper;
import org.omg.IIOP.Version;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHolder;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;

public class IiopAcceptor extends Transport {
    /**
     * Remembers the accept mode last applied to the server socket, so accept only calls
     * setSoTimeout when the requested mode changes; true means timeout 0, waiting indefinitely.
     */
    private boolean isBlocking;
    private ServerSocket socket;
    private InetAddress localAddress;
    private String localHost;
    /**
     * Port read back from the bound socket, so a requested port of 0 gives the system-chosen port
     * here, and that port is what profiles advertise.
     */
    private int localPort;
    
    public String protocol() {
        return "IIOP";
    }

    /**
     * The same tag value is written by add_profiles and is the only tag get_local_profiles and
     * debug_local_profiles decode.
     */
    public int profileTag() {
        return 0;
    }
    
    public void close() {
        if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
            log.debug("close ServerSocket: " + localAddress + ":" + localPort, new Exception("trace"));
        try {
            socket.close();
        } catch(IOException x) {
            
        } finally {
            // Cleared in finally so the acceptor counts as closed even if closing the socket
            // throws.
            socket = null;
        }
    }

    protected SelectableChannel getChannel() {
        if(socket == null) return null;
        return socket.getChannel();
    }

    /**
     * Non-blocking mode is a 1 ms accept timeout: the timeout returns null, while in blocking mode
     * an interrupted accept becomes COMM_FAILURE. Synchronized so the mode switch and the accept
     * of one caller are not mixed with another's.
     */
    public synchronized h accept(boolean block) {
        Socket conn = null;
        try {
            if(block != isBlocking) {
                if(block) socket.setSoTimeout(0);
                else socket.setSoTimeout(1);
                isBlocking = block;
            }
            conn = socket.accept();
        } catch(InterruptedIOException i) {
            if(!block)
                return null;
            throw A.systemException(new COMM_FAILURE());
        } catch(IOException i) {
            throw A.systemException(new COMM_FAILURE());
        }
        try {
            // Disables Nagle's algorithm so small messages go out at once instead of waiting to be
            // batched.
            conn.setTcpNoDelay(true);            
        } catch(SocketException s) {
            throw new COMM_FAILURE();
        }
        // If wrapping the socket fails, the accepted socket is closed before rethrowing so it is
        // not left open.
        try {
            return new IiopConnection(conn);
        } catch(SystemException x) {
            if(com.obnefen.eas.a.a.isDebugEnabled(log)) 
                log.debug("close Socket: " + A.socketName(conn), x);
            try {
                conn.close();
            } catch(IOException xx) {}
            throw x;
        }
    }
    
    /**
     * Opens a client connection to this acceptor's own host and port. conn is still null when open
     * itself throws, so the close only runs when setTcpNoDelay or the wrapper fails.
     */
    public h connect() {
        Socket conn = null;
        try {
            conn = SocketChannel.open(new InetSocketAddress(localHost, localPort)).socket();
            conn.setTcpNoDelay(true);
            return new IiopConnection(conn);
        } catch(IOException x) {
            if(conn != null)
                try {
                    conn.close();
                } catch(IOException x1) { }
            throw A.systemException(new COMM_FAILURE(x.getMessage()));
        }
    }
    
    /**
     * Requires a bound nonzero port and a version other than 1.0. The body is written as an
     * encapsulation, with the byte-order flag first, then appended to the reference's profiles.
     * The port is cast to short, so 40000 is stored as -25536 and read back as 40000 by us2i.
     */
    public void add_profiles(ProfileInfo po, IORHolder ior) {
        if(po.major==1 && po.minor==0)
            throw new NO_IMPLEMENT("IIOP 1.0");
        if(localPort == 0)
            throw new INTERNAL("no port");
        Version iiop_version = new Version((byte)po.major, (byte)po.minor);
        ProfileBody_1_1 pb = new ProfileBody_1_1(iiop_version, localHost, (short)localPort, po.key, po.components);
        CdrOutputStream out = new CdrOutputStream();
        out.__writeEndian();
        
        ProfileBody_1_1Helper.write(out, pb);
        
        TaggedProfile profile = new TaggedProfile(profileTag(), out.__getByteArray());
        ior.value.profiles = (TaggedProfile[])A.addArrayElement(ior.value.profiles, profile); 
    }
    
    public IiopAcceptor(ORB orb, String host, int port, int backlog) {
        super(orb);
        localHost = host;
        // A null host, or Util.acceptOnAnyInterface() returning true, binds to a null address,
        // which means every local interface; profiles then carry Util.getLocalHost().
        if(localHost != null && !Util.acceptOnAnyInterface()) {
            try {
                localAddress = InetAddress.getByName(host);
            } catch(UnknownHostException x) {
                throw A.systemException(new COMM_FAILURE("unknown host: " + host));
            }
        } else {
            localHost = Util.getLocalHost();
            localAddress = null;
        }
        
        // A backlog of 0 is replaced by 50.
        if(backlog==0)
            backlog = 50;
        try {
            socket = ServerSocketChannel.open().socket();
            socket.bind(new InetSocketAddress(localAddress, port), backlog);
            localPort = socket.getLocalPort();
            socket.setSoTimeout(0);
            // Matches the timeout just set, so the first non-blocking accept switches to 1 ms.
            isBlocking = true;
        } catch(IOException x) {
            // A bind failure is also printed to stderr, then raised as COMM_FAILURE carrying the
            // IOException message.
            log.error("cannot accept on " + localAddress + ":" + port, x);
            System.err.print("Unable to accept on ");
            if(localAddress != null)
                System.err.print(localAddress+":"+port);
            else 
                System.err.print("port " + port);
            System.err.println(". Check if address:port is already in use");
            throw A.systemException(new COMM_FAILURE(x.getMessage()));
        }
    }
      
    /**
     * Returns one entry per profile that has this tag and whose port and host match this acceptor,
     * in profile order; index keeps each entry's position in ior.profiles. Returns an empty array
     * if none match.
     */
    public ProfileInfo[] get_local_profiles(IOR ior) {
        ArrayList v = new ArrayList();
        ProfileInfo info;
        for(int j=0; j<ior.profiles.length; j++) {
            TaggedProfile p = ior.profiles[j];
            
            if(p.tag!=profileTag())
                continue;
            
            byte[] target = p.profile_data;
            e buf = new e(target, 0, target.length);
            CdrInputStream in = new CdrInputStream(buf, null, false);
            // the profile data is an encapsulation starting with its byte order
            in.__readEndian();
            // read as a 1.0 body; for later versions the components follow it
            ProfileBody_1_0 pb = ProfileBody_1_0Helper.read(in);
            // Port is read as a signed short and widened to 0..65535 before comparing with
            // localPort.
            int remotePort = us2i(pb.port);
            if(localPort != remotePort || !sameHost(pb.host))
                continue;
            
            info = new ProfileInfo();
            // Components are read only for minor versions above 0; 1.0 bodies get an empty array.
            if(pb.iiop_version.minor>0)
                info.components = TaggedComponentSeqHelper.read(in);
            else
                info.components = new TaggedComponent[0];
            
            info.major = pb.iiop_version.major;
            info.minor = pb.iiop_version.minor;
            info.key = pb.object_key;
            info.index = j;
            
            v.add(info);
        }
        ProfileInfo lp[] = new ProfileInfo[v.size()];
        v.toArray(lp);
        return lp;
    }
    
    /**
     * Decodes profiles the same way as get_local_profiles, but only logs each profile's tag, host
     * and port and whether it matches.
     */
    public void debug_local_profiles(Category log0, IOR ior) {
        log0.debug("debug_local_profiles localHost="+localHost+"; port="+localPort);
        
        for(int j=0; j<ior.profiles.length; j++) {
            TaggedProfile p = ior.profiles[j];
            log0.debug("profile["+j+"]; tag="+p.tag+"");
            if(p.tag!=profileTag())
                continue;
            
            byte[] target = p.profile_data;
            e buf = new e(target, 0, target.length);
            CdrInputStream in = new CdrInputStream(buf, null, false);
            // the profile data is an encapsulation starting with its byte order
            in.__readEndian();
            // read as a 1.0 body; for later versions the components follow it
            ProfileBody_1_0 pb = ProfileBody_1_0Helper.read(in);
            int remotePort = us2i(pb.port);
            log0.debug("profile["+j+"]; host="+pb.host+"; port="+remotePort);
            if(localPort != remotePort || !sameHost(pb.host))
                log0.debug("not same");
            else {
                log0.debug("*** same");
            }
        }
    }
    
    /**
     * Compares host text exactly, so a host name and a numeric address for the same machine count
     * as different hosts.
     */
    private boolean sameHost(String host) {
        
        if(localHost.equals(host))
            return true;
        
        return false;
    }
    
    public String toString() {
        return "acceptor " + localHost + ":" + localPort;
    }
    
    /**
     * Masks the sign bits, e.g. short -1 becomes 65535.
     */
    private int us2i(short v) {
        return v & 0xffff;
    }
    
    public boolean usesNIO() {
        return true;
    }
    
    private static Category log = Category.getInstance(IiopAcceptor.class.getName());
}
