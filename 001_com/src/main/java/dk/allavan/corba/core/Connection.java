package dk.allavan.corba.core;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.SendingContext.RunTime;

/**
 * Abstract connection to another corbaserver. Subclasses allocate request-ids
 * and start client invocations over the connection.
 */

public abstract class Connection {
    /**
     * Creates a new Connection instance
     * @param orb the orb this connection is attached to
     * @param cs the character set used for giop communication over this connection
     */
    Connection(ORB orb, CharConverter cs) {
	this.orb = orb;
	converter = cs;
    }

    abstract int getNextRequestID();
    abstract v startClientInvocation(t r, ValueHolder cb);

    /**
     * The version is ignored. A connection always uses the converter given to its constructor.
     */
    CharConverter getCharConverter(ProfileInfo gv) { return converter; }

    ORB orb;
    CharConverter converter;

    public abstract boolean isConnected();
    public abstract boolean isSecure();
    public abstract boolean isLocal();
    public abstract String getHostName();
    public abstract int getPort();

    int refcount;

    com.obnefen.eas.api.b.t serverInfo;

    abstract ProfileInfo[] getUsableProfiles(IOR profile, PolicyList object);

    ServiceContext getCallingContextRuntime() {
        // Returns null when there is no code base, or when the code base's delegate cannot be
        // obtained.
        RunTime runtime = Util.createValueHandler().getRunTimeCodeBase();
        if (runtime==null) return null;
        // _get_delegate throws BAD_OPERATION when the stub has no delegate. In that case the code
        // base cannot be marshalled, so no context is sent.
        try { if (runtime instanceof ObjectImpl) ((ObjectImpl)runtime)._get_delegate(); }
        catch (BAD_OPERATION bo) { return null; }
        e b = new e(128);
        CdrOutputStream cdrout = new CdrOutputStream(b, orb, null);
        // The byte-order flag leads the encapsulation so the receiver can decode the object
        // reference that follows.
        cdrout.__writeEndian();
        cdrout.write_Object(runtime);

        // context id 6: SendingContextRunTime
        return new ServiceContext(6, cdrout.__getByteArray());
    }
}
