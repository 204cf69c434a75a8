/*
 * Serves requests from local connections on the server side without a socket. send decodes the
 * header the client wrote into its own output buffer, asks the adapter for a ServerRequest and
 * invokes it in the calling thread. While the invocation runs, the requests map ties that
 * ServerRequest to the client's t, so the ReplyTerminator callbacks can find it. The prepare
 * methods write a GIOP reply header into the server request's output. sendReply reads that output
 * back and stores the status and body on the t under its receiveLock.
 */
package dk.allavan.corba.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.GIOP.ReplyStatusType_1_2Holder;
import org.omg.GIOP.TargetAddressHolder;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.ServiceContextListHolder;

/**
 * The in-process server of a POA manager: requests of local connections are marshalled as
 * usual, handed to the object adapter in the calling thread and answered the same way, with
 * no socket in between.
 */
class ob implements ReplyTerminator {
    static Category log = Category.getInstance(ob.class);

    final ORB orb;
    final Transport[] acceptors;
    final ServerAdapter adapter;
    /**
     * Checked at the start of each send; volatile so a flag set by another thread is seen without
     * locking.
     */
    volatile boolean destroyed;
    /**
     * Counts up from 0 under the instance lock; as an int it wraps to negative after
     * Integer.MAX_VALUE.
     */
    private int next_request_id;

    /** ServerRequest -> t, while a request is served */
    private final Map requests = new IdentityHashMap();

    ob(ORB orb, Transport[] acceptors, ServerAdapter adapter) {
        this.orb = orb;
        this.acceptors = acceptors;
        this.adapter = adapter;
    }

    synchronized int getNextRequestID() {
        return next_request_id++;
    }

    /**
     * The profiles of the IOR that point at this server's acceptors.
     */
    ProfileInfo[] getUsableProfiles(IOR ior, PolicyList policies) {
        ArrayList list = new ArrayList();
        // Each acceptor adds the profiles of the IOR it treats as its own; if no acceptor matches,
        // the result is an empty array.
        for (int i = 0; i < acceptors.length; i++) {
            ProfileInfo[] profs = acceptors[i].get_local_profiles(ior);
            for (int j = 0; j < profs.length; j++)
                list.add(profs[j]);
        }
        ProfileInfo[] result = new ProfileInfo[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Serves the request now: reads back its header and lets the adapter invoke it. The reply,
     * if one is expected, is set on the request before this returns.
     */
    boolean send(t req) {
        if (destroyed)
            throw new org.omg.CORBA.TRANSIENT("local server destroyed");
        e buf = req.out.buf;
        // The input covers only the bytes written so far (0 to buf.pos) of the same array, so the
        // server reads exactly the request the client marshalled.
        CdrInputStream in = new CdrInputStream(new e(buf.data, 0, buf.pos), orb, false);
        // The same char converter is used so strings decode with the code set they were written
        // in.
        in.__setCharConverter(req.out.converter);

        V reader = new V(orb);
        reader.giop_major = 1;
        // The minor version comes from the selected profile, so the header is parsed with the
        // layout it was written in.
        reader.giop_minor = req.selectedProfile.minor;
        reader.in = in;

        BooleanHolder responseExpected = new BooleanHolder();
        TargetAddressHolder target = new TargetAddressHolder();
        StringHolder operation = new StringHolder();
        ServiceContextListHolder scl = new ServiceContextListHolder();
        // Leaves the stream at the first argument, which the server request reads next.
        int request_id = reader.readRequestHeader(responseExpected, target, operation, scl);

        ProfileInfo profile = new ProfileInfo();
        profile.major = 1;
        profile.minor = req.selectedProfile.minor;
        profile.key = target.value.object_key();

        // This marks the request sent and wakes any thread blocked in waitUntilSent.
        if (responseExpected.value)
            req.setExpectingResult();

        // The terminator is passed only for two-way calls; a oneway call gets null and so produces
        // no reply.
        ServerRequest sr = adapter.createServerInvocation(responseExpected.value ? this : null,
                profile, request_id, operation.value, in, scl.value);
        // A null result means no servant for the key: a two-way caller gets OBJECT_NOT_EXIST,
        // while a oneway call ends silently.
        if (sr == null) {
            if (responseExpected.value)
                req.setSystemException(new org.omg.CORBA.OBJECT_NOT_EXIST());
            return true;
        }
        // The request must be registered before invoke, because sendReply looks it up during the
        // invocation; the finally removes it even when invoke throws. IdentityHashMap matches by
        // reference only.
        synchronized (requests) {
            requests.put(sr, req);
        }
        try {
            sr.invoke();
        } finally {
            synchronized (requests) {
                requests.remove(sr);
            }
        }
        return true;
    }

    /** The reply is already in when send returns. */
    boolean receive(t req, boolean wait) {
        return true;
    }

    boolean sendReceive(t req) {
        send(req);
        return receive(req, true);
    }

    private void prepareReply(ServerRequest request, ServiceContext[] scl, ReplyStatusType_1_2 type) {
        // The reply header is written to the server request's own output; results or exception
        // data are written after it.
        CdrOutputStream out = request.createOutput(0);
        U writer = new U(orb, out, request.selectedProfile);
        writer.writeReplyHeader(request.request_id, type, scl);
    }

    public void prepareReply(ServerRequest request, ServiceContext[] scl) {
        prepareReply(request, scl, ReplyStatusType_1_2.NO_EXCEPTION);
    }

    /**
     * Reads the reply back and sets it on the waiting request.
     */
    public void sendReply(ServerRequest request) {
        t req;
        synchronized (requests) {
            // This is null once send has finished with the request, or for a request that did not
            // come through this server.
            req = (t) requests.get(request);
        }
        if (req == null)
            throw new INTERNAL("reply for an unknown local request");

        e buf = request.out.buf;
        V reader = new V(orb);
        reader.giop_major = 1;
        reader.giop_minor = request.selectedProfile.minor;
        // The reply is read back over the server output's written bytes, the same way send reads
        // the request.
        reader.in = new CdrInputStream(new e(buf.data, 0, buf.pos), orb, false);
        reader.in.__setCharConverter(request.out.converter);

        ReplyStatusType_1_2Holder status = new ReplyStatusType_1_2Holder();
        ServiceContextListHolder scl = new ServiceContextListHolder();
        reader.readReplyHeader(status, scl);
        req.setReplySCL(scl.value);
        CdrInputStream in = reader.in;

        // The result fields are set and notifyAll is called under receiveLock, so a caller waiting
        // on that lock wakes to a complete reply.
        synchronized (req.receiveLock) {
            switch (status.value.value()) {
            case ReplyStatusType_1_2._NO_EXCEPTION:
                req.setNoException(in);
                break;
            case ReplyStatusType_1_2._USER_EXCEPTION:
                req.setUserException(in);
                break;
            case ReplyStatusType_1_2._SYSTEM_EXCEPTION:
                req.setSystemException(A.unmarshalSystemException(in));
                break;
            case ReplyStatusType_1_2._LOCATION_FORWARD:
            case ReplyStatusType_1_2._LOCATION_FORWARD_PERM:
                // The permanent flag is true only for LOCATION_FORWARD_PERM.
                req.setLocationForward(IORHelper.read(in),
                        status.value.value() == ReplyStatusType_1_2._LOCATION_FORWARD_PERM);
                break;
            default:
                // Any other status is stored on the request as an INTERNAL system exception rather
                // than thrown here.
                req.setSystemException(new INTERNAL("unexpected reply status " + status.value.value()));
            }
            req.receiveLock.notifyAll();
        }
    }

    public void prepareUserException(ServerRequest request, ServiceContext[] scl) {
        prepareReply(request, scl, ReplyStatusType_1_2.USER_EXCEPTION);
    }

    public void sendUserException(ServerRequest request) {
        // The user exception body is already written after the header, so the normal read-back
        // path applies.
        sendReply(request);
    }

    public void systemException(ServerRequest request, SystemException ex, ServiceContext[] scl) {
        prepareReply(request, scl, ReplyStatusType_1_2.SYSTEM_EXCEPTION);
        // The exception body follows the SYSTEM_EXCEPTION header, and the read-back in sendReply
        // decodes it with A.unmarshalSystemException.
        A.marshalSystemException(request.out, ex);
        sendReply(request);
    }

    public void forward(ServerRequest request, IOR ior, boolean permanent, ServiceContext[] scl) {
        prepareReply(request, scl, permanent ? ReplyStatusType_1_2.LOCATION_FORWARD_PERM
                : ReplyStatusType_1_2.LOCATION_FORWARD);
        IORHelper.write(request.out, ior);
        sendReply(request);
    }
}
