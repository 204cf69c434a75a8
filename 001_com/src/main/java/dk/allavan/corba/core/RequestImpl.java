/*
 * Carries the operation name, the arguments, the result and the expected exceptions of a dynamic
 * call, and performs the call through the target's _request, _invoke and _releaseReply. invoke()
 * and send_oneway() both go through send(). send() writes the in and inout values, reads the
 * result and the out and inout values back, and retries when asked to remarshal. Failures are
 * stored in env() instead of being thrown. send_deferred() runs invoke() on a daemon thread.
 * poll_response() and get_response() watch the done flag that send() sets when it ends.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * A request of the dynamic invocation interface, sent through the target's stub methods.
 */
class RequestImpl extends Request {
    final ORB orb;
    final ObjectImpl target;
    final String operation;
    Context ctx;
    final NVList arguments;
    final NamedValue result;
    final ExceptionList exceptions;
    final ContextList contexts;
    /**
     * Holds the outcome of the latest send; it is cleared at the start of each send, so after the
     * call a null exception means success.
     */
    final Environment env = new O();

    /**
     * Guarded by this object's monitor. send() sets it to true when it finishes, and
     * send_deferred() resets it to false.
     */
    private boolean done;
    private Thread deferred;

    RequestImpl(ORB orb, ObjectImpl target, String operation) {
        this(orb, target, operation, null, new NamedValueList(orb, 4),
             new qb("", orb.create_any(), 0), new P(), null);
    }

    RequestImpl(ORB orb, ObjectImpl target, String operation, Context ctx,
                NamedValueList arguments, qb result) {
        this(orb, target, operation, ctx, arguments, result, new P(), null);
    }

    RequestImpl(ORB orb, ObjectImpl target, String operation, Context ctx,
                NamedValueList arguments, qb result, P exceptions, ContextList contexts) {
        this.orb = orb;
        this.target = target;
        this.operation = operation;
        this.ctx = ctx;
        // A null argument list, result or exception list is replaced with a new empty one, so
        // those accessors never return null; ctx and contexts may stay null.
        this.arguments = arguments == null ? new NamedValueList(orb, 4) : arguments;
        this.result = result == null ? new qb("", orb.create_any(), 0) : result;
        this.exceptions = exceptions == null ? new P() : exceptions;
        this.contexts = contexts;
    }

    public org.omg.CORBA.Object target() { return target; }
    public String operation() { return operation; }
    public NVList arguments() { return arguments; }
    public NamedValue result() { return result; }
    public Environment env() { return env; }
    public ExceptionList exceptions() { return exceptions; }
    public ContextList contexts() { return contexts; }
    public Context ctx() { return ctx; }
    public void ctx(Context c) { ctx = c; }

    /**
     * Each add method appends a NamedValue carrying a direction flag and returns its Any for the
     * caller to fill. send() uses the flag to decide whether the value is written, read back, or
     * both.
     */
    public Any add_in_arg() { return arguments.add(ARG_IN.value).value(); }
    public Any add_named_in_arg(String name) { return arguments.add_item(name, ARG_IN.value).value(); }
    public Any add_inout_arg() { return arguments.add(ARG_INOUT.value).value(); }
    public Any add_named_inout_arg(String name) { return arguments.add_item(name, ARG_INOUT.value).value(); }
    public Any add_out_arg() { return arguments.add(ARG_OUT.value).value(); }
    public Any add_named_out_arg(String name) { return arguments.add_item(name, ARG_OUT.value).value(); }

    /**
     * The result type set here decides whether send() reads a return value; a void or null kind
     * skips reading it.
     */
    public void set_return_type(TypeCode tc) {
        result.value().type(tc);
    }

    public Any return_value() {
        return result.value();
    }

    /**
     * Sends the in and inout arguments and reads the result and the out and inout arguments.
     * A user exception listed in exceptions() is reported in env() as UnknownUserException.
     */
    public void invoke() {
        send(true);
    }

    public void send_oneway() {
        send(false);
    }

    private void send(boolean responseExpected) {
        // Clearing first keeps a reused request from reporting the exception of an earlier call.
        env.clear();
        // The loop repeats the whole call from a new request stream, writing all the arguments
        // again, each time the target throws RemarshalException.
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = target._request(operation, responseExpected);
                for (int i = 0; i < arguments.count(); i++) {
                    NamedValue nv = arguments.item(i);
                    // INOUT values are written here and read back again below.
                    if ((nv.flags() & (ARG_IN.value | ARG_INOUT.value)) != 0)
                        nv.value().write_value(out);
                }
                in = target._invoke(out);
                // A oneway call reads nothing from the reply, not even the result.
                if (responseExpected) {
                    Any res = result.value();
                    // The result is read before the out and inout values, in the order the
                    // arguments were added.
                    if (res.type().kind().value() != TCKind._tk_void && res.type().kind().value() != TCKind._tk_null)
                        res.read_value(in, res.type());
                    for (int i = 0; i < arguments.count(); i++) {
                        NamedValue nv = arguments.item(i);
                        if ((nv.flags() & (ARG_OUT.value | ARG_INOUT.value)) != 0)
                            nv.value().read_value(in, nv.value().type());
                    }
                }
                break;
            } catch (RemarshalException ex) {
                // The finally block still releases the reply before the next attempt.
                continue;
            } catch (ApplicationException ex) {
                // A user exception is converted, not rethrown, so callers of invoke() find it only
                // in env().
                env.exception(userException(ex));
                break;
            } catch (SystemException ex) {
                env.exception(ex);
                break;
            } catch (Bounds ex) {
                // item() declares Bounds, so the catch is required even though every index stays
                // below count().
                env.exception(ex);
                break;
            } finally {
                // Runs on every pass, including retries and failures; in is null whenever _invoke
                // did not return.
                target._releaseReply(in);
            }
        }
        // Both synchronous and oneway sends end here, which wakes any thread waiting in
        // get_response().
        synchronized (this) {
            done = true;
            notifyAll();
        }
    }

    /**
     * Compares the repository id with each listed TypeCode. On a match it reads the exception body
     * from the reply stream into an Any of that type and wraps it in UnknownUserException. If no
     * id matches, or Bounds or BadKind occurs, it returns UNKNOWN; for example, an unlisted id
     * "IDL:X:1.0" gives "unexpected user exception IDL:X:1.0".
     */
    private Exception userException(ApplicationException ex) {
        String id = ex.getId();
        try {
            for (int i = 0; i < exceptions.count(); i++) {
                TypeCode tc = exceptions.item(i);
                if (id.equals(tc.id())) {
                    Any any = orb.create_any();
                    any.read_value(ex.getInputStream(), tc);
                    return new UnknownUserException(any);
                }
            }
        } catch (Bounds e) {
        } catch (BadKind e) {
        }
        return new org.omg.CORBA.UNKNOWN("unexpected user exception " + id);
    }

    /**
     * Resets done before the thread starts, so a poll made right after this returns false until
     * invoke() finishes. The daemon thread always expects a response and does not keep the JVM
     * alive.
     */
    public synchronized void send_deferred() {
        done = false;
        deferred = new Thread("deferred " + operation) {
            public void run() {
                invoke();
            }
        };
        deferred.setDaemon(true);
        deferred.start();
    }

    /**
     * Never blocks. It is also true after a synchronous invoke(), because done is only reset here
     * by send_deferred().
     */
    public synchronized boolean poll_response() {
        return done;
    }

    /**
     * Waits on this object's monitor until send() sets done, and returns at once if done is
     * already set.
     */
    public synchronized void get_response() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }
}
