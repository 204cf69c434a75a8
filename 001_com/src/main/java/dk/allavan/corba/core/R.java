package dk.allavan.corba.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.GIOP.MsgType_1_1;
import org.omg.GIOP.ReplyStatusType_1_2;
import org.omg.GIOP.ReplyStatusType_1_2Holder;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.ServiceContextListHolder;
import org.omg.SendingContext.CodeBase;

public abstract class R implements v
{

    static Category log;
    ORB orb;
    Q.ConnectionRef reference;
    h transport;
    long timeoutSeconds;
    long abs_timeout;
    V reader;
    boolean messageSent;
    boolean messageReceived;
    int giop_minor;
    CodeBase serversSendingContextRunTime;

    Map pendingResponses = new HashMap();

    static final int STATE_ACTIVE  = 0;
    static final int STATE_CLOSING = 1;
    static final int STATE_ERROR   = 2;
    static final int STATE_CLOSED  = 3;
    volatile int state;

    boolean receivedOrderlyClose = false;
    SystemException exception;

    static Class logClass;

    static {
        Class clazz = logClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("dk.allavan.corba.core.R");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            logClass = clazz;
        }
        log = Category.getInstance(clazz.getName());
    }

    R(ORB orb, Q.ConnectionRef reference,
      h transport, long timeoutSeconds)
    {
        this.orb = orb;
        this.reference = reference;
        this.transport = transport;
        this.timeoutSeconds = timeoutSeconds == 0 ? 20 : timeoutSeconds;
        reader = new V(orb);
        state = STATE_ACTIVE;
    }

    public boolean isClosed()
    {
        if (state != STATE_ACTIVE || transport.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * @return true if state changed as a result of passed exception
     */
    boolean exception(int state, SystemException ex)
    {
        if (this.state >= state) {
            return false;
        }

        if (exception == null) {
            exception = ex;
        }

        switch (state) {
        case STATE_CLOSING:
            sendCloseConnection();
            reference.set(null);
            this.state = state;
            finishClientInvocations();
            break;
        case STATE_ERROR:
            sendMessageError();
            reference.set(null);
            this.state = state;
            finishClientInvocations();
            // fall through
        case STATE_CLOSED:
            transport.close();
            reference.set(null);
            this.state = state;
            finishClientInvocations();
            break;
        }

        this.state = state;
        return true;
    }


    public void finishClientInvocations()
    {
        t[] awaiting = null;

        // get all pending invocations...
        synchronized (pendingResponses) {
            Collection invocations = pendingResponses.values();
            awaiting = new t[invocations.size()];
            awaiting = (t[]) invocations.toArray(awaiting);
        }

        // ... and notify everyone waiting
        for (int i = 0; i < awaiting.length; i++) {
            t p = awaiting[i];
            if (p.isExpectingResult()) {
                synchronized (p.receiveLock) {
                    p.receiveLock.notify();
                }
            }
        }
    }

    protected e prepareForSending(t inv)
            throws x
    {
        CdrOutputStream out = inv.out;
        e buf = out.buf;
        ProfileInfo ref = inv.selectedProfile;

        try {
            int pos = buf.position();

            buf.arrayOffset(0);
            buf.absolutePosition(0);

            U mh = new U(orb, out, ref);
            mh.writeMessageHeader
                (MsgType_1_1.Request,
                false, // no fragments
                pos    // message size
                );

            buf.absolutePosition(0);
            buf.limit(12+pos);
        } catch (SystemException ex) {
            inv.setFailureException(ex);
            throw new x(ex, CompletionStatus.COMPLETED_NO);
        }

        if (ref.minor > giop_minor) {
            giop_minor = ref.minor;
        }

        return buf;
    }

    protected void updateTime()
    {
        abs_timeout = System.currentTimeMillis() + timeoutSeconds * 1000;
    }

    protected long getWait()
    {
        return abs_timeout - System.currentTimeMillis();
    }

    boolean messageSent()
    {
        return messageSent;
    }

    public boolean sendReceive(t inv)
            throws x
    {
        updateTime();
        if (!send(inv)) {
            orb.__fatal(new INTERNAL());
        }
        return receive(inv, true);
    }

    protected void sendMessageError()
    {
        if (giop_minor >= 2) {
            log.debug("sending message error");

            if (transport.isClosed()) {
                return;
            }

            byte [] data = new byte[12];
            e eb = new e(data, 0, 0);
            CdrOutputStream cdrOut = new CdrOutputStream(eb, orb, null);
            ProfileInfo ref = new ProfileInfo();
            ref.major = 1;
            ref.minor = giop_minor;

            U mh = new U(orb, cdrOut, ref);
            mh.writeMessageHeader(MsgType_1_1.MessageError, false, 0);

            eb.arrayOffset(0);
            eb.absolutePosition(0);
            try {
                transport.send(eb, true);
            }
            catch (TRANSIENT ex) {
                // don't care
            }
            catch (COMM_FAILURE ex) {
                // don't care
            }
        }
        try {
            exception(STATE_CLOSED,null);
        }
        catch (SystemException ex) {
            log.debug("error closing exception (after message error)", ex);
        }

        return;
    }

    protected void sendCloseConnection()
    {
        if (giop_minor >= 2) {
            log.debug("sending close connection");

            byte [] data = new byte[12];
            e eb = new e(data, 0, 0);
            CdrOutputStream cdrOut = new CdrOutputStream(eb, orb, null);
            ProfileInfo ref = new ProfileInfo();
            ref.major = 1;
            ref.minor = giop_minor;

            U mh = new U(orb, cdrOut, ref);
            mh.writeMessageHeader(MsgType_1_1.CloseConnection, false, 0);

            eb.off = 0;
            eb.pos = 0;
            transport.send(eb, true);
        }
        try {
            exception(STATE_CLOSED,null);
        }
        catch (SystemException ex) {
            log.debug("error closing exception (after message error)", ex);
        }
    }

    CodeBase getSendingContextRuntime(t op, ServiceContext svc[])
    {
        if (serversSendingContextRunTime == null) {
            messageReceived = true;
            serversSendingContextRunTime =
                A.getSendingContextRuntime(svc, orb);
        }
        return serversSendingContextRunTime;
    }

    protected boolean read_next_giop_message(boolean block)
    {
        // read 12 byte headers and bodies until the reader has a complete message
        for (;;) {
            e eb = new e(new byte[12], 0, 12);
            try {
                if (block) {
                    transport.receive(eb, true);
                }
                else {
                    transport.receive_timeout(eb, (int) (getWait() / 1000));
                }
            }
            catch (COMM_FAILURE ex) {
                exception(STATE_ERROR, ex);
                return false;
            }
            eb.absolutePosition(0);

            try {
                reader.extractHeader(eb);
                if (eb.pos != 12) {
                    orb.__fatal("position must be 12");
                }
                eb.grow(reader.size());
            }
            catch (SystemException ex) {
                log.error("cannot read message header", ex);
                exception(STATE_ERROR, ex);
                return false;
            }

            if (eb.absolutePosition() != 12) {
                orb.__fatal("position must be 12");
            }
            if (reader.size() != 0) {
                transport.receive(eb, block);
                eb.off = 12;
                eb.pos = 12;
            }

            try {
                if (reader.consumeBuffer(eb))
                {
                    break;
                }
            }
            catch (SystemException ex) {
                log.error("cannot consume buffer", ex);
                exception(STATE_ERROR, ex);
                return false;
            }
        }

        return true;
    }

    public boolean send(t inv)
            throws x
    {
        if (log.isDebugEnabled()) {
            log.debug("sending message...");
        }

        if (state != STATE_ACTIVE) {
            TRANSIENT ex = new TRANSIENT("connection closed", 0, CompletionStatus.COMPLETED_NO);
            inv.setFailureException(ex);
            throw new x(ex, CompletionStatus.COMPLETED_NO);
        }

        updateTime();

        // add invocation to the pending responses
        if (inv.response_expected) {
            Integer rid = new Integer(inv.request_id);
            synchronized (pendingResponses) {
                pendingResponses.put(rid, inv);
            }
        }

        // prepare message by writing header
        e eb = prepareForSending(inv);
        if (eb == null) {
            throw new INTERNAL("failed to prepare message for delivery", 0, CompletionStatus.COMPLETED_NO);
        }

        messageSent = true;

        try {
            transport.send(eb, true);
            if (log.isDebugEnabled()) {
                log.debug("did send message");
            }
        } catch (COMM_FAILURE ex) {
            if (log.isDebugEnabled()) {
                log.debug("cannot send (1)...");
            }
            exception(STATE_CLOSED, ex);
            throw new x(ex, CompletionStatus.COMPLETED_NO);
        } catch (TRANSIENT ex) {
            if (log.isDebugEnabled()) {
                log.debug("cannot send (2)...");
            }
            exception(STATE_CLOSED, ex);
            throw new x(ex, CompletionStatus.COMPLETED_NO);
        }

        // byte buffers must have all their bytes sent:
        if (eb.hasRemaining()) {
            if (log.isDebugEnabled()) {
                log.debug("cannot send (3)...");
            }
            throw new x(
                    new TRANSIENT("sent part of the message", 0, CompletionStatus.COMPLETED_NO),
                    CompletionStatus.COMPLETED_NO);
        }

        if (inv.response_expected) {
            inv.setExpectingResult();
        }

        return true;
    }

    protected t get_next_response(boolean block)
    {
        if (!read_next_giop_message(block)) {
            return null;
        }
        return process_message();
    }

    protected t process_message()
    {
        t inv = null;
        switch (reader.type.value()) {
        case MsgType_1_1._Reply:
            {
                int request_id = 0;
                ReplyStatusType_1_2Holder replyStatus = new ReplyStatusType_1_2Holder();
                ServiceContextListHolder svc = new ServiceContextListHolder();
                try {
                    request_id = reader.readReplyHeader(replyStatus, svc);
                } catch (SystemException ex) {
                    log.error("cannot read reply header", ex);
                    exception(STATE_ERROR, ex);
                    return null;
                }

                // remove associated invocation from hashmap
                synchronized (pendingResponses) {
                    inv = (t) pendingResponses.remove(new Integer(request_id));
                }
                if (inv == null) {
                    log.error("unknown request id for response: "+request_id);
                    sendMessageError();
                    return null;
                }

                // Wait until message is sent
                inv.waitUntilSent(true);

                inv.setReplySCL(svc.value);

                CdrInputStream in = reader.in;
                CodeBase scr = getSendingContextRuntime(inv, svc.value);
                if (scr != null) {
                    in.__setSendingContextRuntime(scr);
                }

                switch (replyStatus.value.value()) {
                case ReplyStatusType_1_2._NO_EXCEPTION:
                    inv.setNoException(in);
                    break;
                case ReplyStatusType_1_2._USER_EXCEPTION:
                    inv.setUserException(in);
                    break;
                case ReplyStatusType_1_2._SYSTEM_EXCEPTION:
                    inv.setSystemException(A.unmarshalSystemException(in));
                    break;
                case ReplyStatusType_1_2._LOCATION_FORWARD:
                case ReplyStatusType_1_2._LOCATION_FORWARD_PERM:
                    IOR newLocation = IORHelper.read(in);
                    inv.setLocationForward(newLocation, replyStatus.value.value() == ReplyStatusType_1_2._LOCATION_FORWARD_PERM);
                    break;
                case ReplyStatusType_1_2._NEEDS_ADDRESSING_MODE:
                    orb.__fatal("not implemented");
                    break;
                default:
                    orb.__fatal("should not happen");
                    break;
                }


                break;

            }
        case MsgType_1_1._MessageError:
            /* fatal error has occurred */
            exception(STATE_ERROR, new COMM_FAILURE());
            return null;

        case MsgType_1_1._CloseConnection:
            {
                int giopMinor = reader.giop_minor;
                if (log.isDebugEnabled()) {
                    log.debug("RECEIVED CLOSE");
                }
                exception(STATE_CLOSED,
                        new TRANSIENT("server closed connection", 0, CompletionStatus.COMPLETED_NO));
                return null;
            }
        case MsgType_1_1._Fragment:
            orb.__fatal("not defragmented");
            break;
        case MsgType_1_1._LocateReply:
            // fall through
        case MsgType_1_1._LocateRequest:
            // fall through
        case MsgType_1_1._CancelRequest:
            // fall through
        case MsgType_1_1._Request:
            exception(STATE_ERROR, new COMM_FAILURE());
            return null;

        default:
            break;
        }
        if (inv == null) {
            log.error("no invocation");
        }
        return inv;
    }

    public String toString()
    {
        return getClass().getName()+"::"+transport;
    }

}
