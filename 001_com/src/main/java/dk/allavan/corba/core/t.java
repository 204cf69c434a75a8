package dk.allavan.corba.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;

/**
 * One request sent by a client: it writes the request header, sends the message over the
 * client's connection and holds the reply (or the failure) until the caller reads it.
 */
public class t {
    static Category log = Category.getInstance(t.class);

    static final int REPLY_NONE = -1;
    static final int REPLY_NO_EXCEPTION = 0;
    static final int REPLY_USER_EXCEPTION = 1;
    static final int REPLY_SYSTEM_EXCEPTION = 2;
    static final int REPLY_LOCATION_FORWARD = 3;

    protected final ORB orb;
    final Connection client;
    protected final ProfileInfo selectedProfile;
    protected final PolicyList policies;
    protected final String operation;
    protected final boolean response_expected;

    protected int request_id;
    CdrOutputStream out;
    v connection;

    /** Lock the caller waits on until the reply is in. */
    final Object receiveLock = new Object();

    private volatile boolean expectingResult;
    private volatile boolean sent;

    int replyStatus = REPLY_NONE;
    CdrInputStream reply;
    SystemException systemException;
    SystemException failure;
    IOR forward;
    boolean forwardPermanent;
    String userExceptionId;

    List requestSCL = new ArrayList();
    ServiceContext[] replySCL;

    protected t(ORB orb, Connection client, ProfileInfo profile, PolicyList policies,
      String operation, boolean responseExpected) {
        this.orb = orb;
        this.client = client;
        this.selectedProfile = profile;
        this.policies = policies;
        this.operation = operation;
        this.response_expected = responseExpected;
    }

    public String getOperation() {
        return operation;
    }

    /** Adds a service context to send with the request; call before the header is written. */
    protected void addRequestServiceContext(ServiceContext ctx) {
        requestSCL.add(ctx);
    }

    /** The reply service contexts, once the reply is in. */
    protected ServiceContext[] replyServiceContexts() {
        return replySCL;
    }

    /**
     * Called when the request id is known, before the request header is written; interceptors
     * hook in here and may add service contexts.
     */
    protected void sendRequest() throws y {
        if (log.isDebugEnabled())
            log.debug("sending request " + request_id + " " + operation);
    }

    ServiceContext[] getRequestSCL() {
        ServiceContext[] scl = new ServiceContext[requestSCL.size()];
        requestSCL.toArray(scl);
        return scl;
    }

    /**
     * Opens the connection, writes the request header and returns the stream the arguments
     * go to. A connection that cannot be opened fails with x, COMPLETED_NO.
     */
    public CdrOutputStream preMarshal() throws x, y {
        ValueHolder holder = new ValueHolder();
        try {
            connection = client.startClientInvocation(this, holder);
        } catch (SystemException ex) {
            setFailureException(ex);
            throw new x(ex, CompletionStatus.COMPLETED_NO);
        }
        request_id = client.getNextRequestID();
        out = holder.value;
        // the code sets of char and wchar data, which peers need for GIOP 1.1 and later
        requestSCL.add(orb.__get_code_set_context());
        ServiceContext runtime = client.getCallingContextRuntime();
        if (runtime != null)
            requestSCL.add(runtime);
        sendRequest();
        U writer = new U(orb, out, selectedProfile);
        writer.writeRequestHeader(request_id, response_expected, selectedProfile.key, operation, getRequestSCL());
        return out;
    }

    /** Called after the arguments are written; interceptors hook in here. */
    public void postMarshal() throws x, y {
        if (log.isDebugEnabled())
            log.debug("marshalled request " + request_id + " " + operation);
    }

    public void sendReceiveRequest() throws x {
        connection.sendReceive(this);
    }

    public void sendOnewayRequest() throws x {
        connection.send(this);
    }

    /**
     * The reply stream, positioned at the result. A failure, system exception or forward of
     * the reply is thrown here; a oneway call gives null.
     */
    public CdrInputStream preUnmarshal() throws x, y {
        if (failure != null)
            throw new x(failure, failure.completed);
        switch (replyStatus) {
        case REPLY_SYSTEM_EXCEPTION:
            throw systemException;
        case REPLY_LOCATION_FORWARD:
            throw new y(forward, forwardPermanent);
        case REPLY_NONE:
            if (response_expected)
                throw new x(new TRANSIENT("no reply", 0, CompletionStatus.COMPLETED_MAYBE), CompletionStatus.COMPLETED_MAYBE);
            return null;
        default:
            return reply;
        }
    }

    public boolean isUserException() {
        return replyStatus == REPLY_USER_EXCEPTION;
    }

    /**
     * Reads the repository id of the user exception, leaving the stream where the exception
     * starts so it can be read again in full.
     */
    public String unmarshalExceptionId() {
        int pos = reply.__position();
        String id = reply.read_string();
        reply.__position(pos);
        return id;
    }

    public void unmarshalEx(SystemException ex) throws y {
        throw ex;
    }

    public void setUserException(String id) {
        userExceptionId = id;
    }

    /** Called after the results are read; interceptors hook in here. */
    public void postUnmarshal() throws x, y {
        if (log.isDebugEnabled())
            log.debug("unmarshalled reply " + request_id + " " + operation);
    }

    boolean isExpectingResult() {
        return expectingResult;
    }

    /** Marks the request sent and awaiting its reply. */
    void setExpectingResult() {
        synchronized (receiveLock) {
            expectingResult = true;
            sent = true;
            receiveLock.notifyAll();
        }
    }

    /**
     * Waits until the sender has marked the request sent, so a fast reply is not taken before
     * the caller waits for it.
     */
    void waitUntilSent(boolean block) {
        synchronized (receiveLock) {
            while (block && !sent && failure == null) {
                try {
                    receiveLock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    void setReplySCL(ServiceContext[] scl) {
        replySCL = scl;
    }

    ServiceContext[] getReplySCL() {
        return replySCL;
    }

    void setNoException(CdrInputStream in) {
        reply = in;
        replyStatus = REPLY_NO_EXCEPTION;
        expectingResult = false;
    }

    void setUserException(CdrInputStream in) {
        reply = in;
        replyStatus = REPLY_USER_EXCEPTION;
        expectingResult = false;
    }

    void setSystemException(SystemException ex) {
        systemException = ex;
        replyStatus = REPLY_SYSTEM_EXCEPTION;
        expectingResult = false;
    }

    void setLocationForward(IOR ior, boolean permanent) {
        forward = ior;
        forwardPermanent = permanent;
        replyStatus = REPLY_LOCATION_FORWARD;
        expectingResult = false;
    }

    /** The connection failed: the request gets no reply. */
    void setFailureException(SystemException ex) {
        failure = ex;
        expectingResult = false;
    }

    public String toString() {
        return "request " + request_id + " " + operation;
    }
}
