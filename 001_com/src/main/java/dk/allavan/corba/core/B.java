/*
 * Drives client-side calls for one object reference: it picks a client and profile pair for each
 * call, marshals and sends the request, and turns the reply into a result stream or an exception.
 * The pair list is fetched from the ORB on first use, together with an optional router loaded from
 * a tagged profile of the effective IOR. Pairs that fail are dropped, so later attempts move to
 * the next one. setupRequest must come first: it stores an InvocationContext on the output stream.
 * invoke and getSelectedProfile reject a stream whose context belongs to another instance with
 * RemarshalException, making the caller marshal again.
 */
package dk.allavan.corba.core;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedProfile;

class B {
    private static Category log = 
        Category.getInstance(B.class.getName());

    private ORB orb;
    private PolicyList policies;
    private IOR effective_ior;
    private IOR orig_ior;
    /**
     * Filled once by getClientAndProfile and shrunk by removeClientForInvocation; index 0 is the
     * default choice, so order matters.
     */
    private List clientsAndProfiles;
    /**
     * Null when the effective IOR has no router profile or the named class could not be used; the
     * first pair is then always chosen.
     */
    private com.obnefen.eas.api.b.z callRouter;

    B(ORB orb, IOR effective_ior, IOR orig_ior,
                   PolicyList policies) {
        this.orb = orb;
        this.policies = policies;
        this.effective_ior = effective_ior;
        this.orig_ior = orig_ior;
    }

    /**
     * After each failed preMarshal the failing pair is removed and a fresh invocation is built,
     * until one succeeds or the list is empty, in which case the last x is rethrown. For example,
     * with three pairs where the first two fail to connect, the stream for the third pair is
     * returned.
     */
    CdrOutputStream setupRequest(org.omg.CORBA.Object obj, String operation,
                                  boolean responseExpected)
        throws x, y {
        while (true) {
            t invocation = createClientInvocation(operation,
                                                                  responseExpected);

            try {
                CdrOutputStream out = invocation.preMarshal();
                // The context binds the stream to this instance and its invocation, so invoke can
                // recover the invocation from the stream alone.
                out.__setContext(new InvocationContext(this, invocation));

                return out;
            } catch (x ex) {
                removeClientForInvocation(invocation, "connect failed");

                if (clientsAndProfiles.size() == 0) {
                    throw ex;
                }
            }
        }
    }

    public ProfileInfo getSelectedProfile(CdrOutputStream out) throws RemarshalException {
        InvocationContext context = (InvocationContext) out.__getContext();
        if (context == null) {
            throw new BAD_INV_ORDER("output stream has no context");
        }
        // A stream prepared by another instance is not reused; RemarshalException makes the caller
        // marshal again.
        if (context.owner != this) {
            throw new RemarshalException();
        }
        return context.invocation.selectedProfile;
    }

    CdrInputStream invoke(org.omg.CORBA.Object obj, CdrOutputStream out)
        throws ApplicationException, RemarshalException, y, x {
        InvocationContext context = (InvocationContext) out.__getContext();

        if (context == null) {
            throw new BAD_INV_ORDER("OutputStream from wrong context");
        }

        if (context.owner != this) {
            if (com.obnefen.eas.a.a.isDebugEnabled(log)) {
                log.debug("Causing a Remarshal because of wrong context");
            }
            throw new RemarshalException();
        }

        t invocation = context.invocation;

        CdrInputStream result = null;
        String exid = null;
        try {
            invocation.postMarshal();

            if (invocation.response_expected) {
                if (log.isDebugEnabled()) {
                    log.debug("before sendReceiveRequest");
                }
                invocation.sendReceiveRequest();
                if (log.isDebugEnabled()) {
                    log.debug("after sendReceiveRequest");
                }

                CdrInputStream reply = invocation.preUnmarshal();
                
                // If reading the exception id fails with a SystemException, unmarshalEx receives
                // it and exid stays null when setUserException and ApplicationException are given
                // it.
                if (invocation.isUserException()) {
                    try 
                    {
                        exid = invocation.unmarshalExceptionId();
                    } 
                    catch (SystemException se)
                    {
                        invocation.unmarshalEx (se);
                    }
                    invocation.setUserException (exid);
                    invocation.postUnmarshal();
                    ApplicationException ex = new ApplicationException(exid, reply);
                    throw ex;
                } else {
                    invocation.postUnmarshal();
                    // The null check comes after postUnmarshal, so that step runs even when no
                    // stream is returned.
                    if (reply == null) {
                        throw new INTERNAL("Result InputStream is missing");
                    }
                }
                result = reply;
            } else {
                // A oneway call still runs preUnmarshal and postUnmarshal, keeping the same step
                // order as two-way calls; invoke then returns null.
                invocation.sendOnewayRequest();
                invocation.preUnmarshal();
                invocation.postUnmarshal();
            }    
        } catch (x ex1) {
            log.debug("invocation failure", ex1);
            SystemException cause = ex1.getLinkedException();

            // Only a failure marked COMPLETED_NO whose linked cause is TRANSIENT, COMM_FAILURE or
            // NO_RESPONSE becomes a RemarshalException with that cause, and the pair is kept. A
            // TRANSIENT marked COMPLETED_MAYBE, for example, removes the pair and rethrows the
            // original x.
            if (ex1.completed == CompletionStatus.COMPLETED_NO
                && (cause instanceof TRANSIENT
                    || cause instanceof COMM_FAILURE
                    || cause instanceof NO_RESPONSE)) {
                if (com.obnefen.eas.a.a.isDebugEnabled(log)) {
                    log.debug("Causing a Remarshal because connection failed gracefully");
                }

                RemarshalException rex = new RemarshalException();
                rex.initCause(cause);
                throw rex;
            } else {
                if (com.obnefen.eas.a.a.isDebugEnabled(log)) {
                    log.debug("Serious communication exception");
                }

                removeClientForInvocation(invocation,
                                        "failure in delivery");
                throw ex1;
            }
        } catch (ApplicationException ex2) {
            log.debug("application", ex2);
            throw ex2;
        } catch (y ex) {
            log.debug("forward", ex);
            throw ex;
        } catch (SystemException ex) {
            if (log.isDebugEnabled()) {
                log.debug("throwing SystemException", ex);
            }
            throw ex;
        } finally {
            log.debug("############");
        }
        return result;
    }
    


    /**
     * When the policies enable client interceptors, the invocation also receives the effective and
     * original IOR; otherwise a plain t is built from the chosen pair.
     */
    t createClientInvocation(String operation,
                                         boolean responseExpected) {
        ClientAndProfile cp = getClientAndProfile(operation);

        if (policies.useClientInterceptor()) {
            return new dk.allavan.corba.b.b(orb, cp.client,
                                                           cp.profile,
                                                           policies, operation,
                                                           responseExpected,
                                                           effective_ior,
                                                           orig_ior
                                                           );
        } else {
            return new t(
                                                orb, cp.client,
                                                cp.profile,
                                                policies, operation,
                                                responseExpected);
        }
    }

    void removeClientForInvocation(t invocation,
                                                String reason) {
        if (log.isDebugEnabled()) {
            log.debug("removing profile for "
                            + invocation.getOperation() + " because "
                            + reason);
        }

        // Every entry whose client and profile are the same objects as the invocation's is
        // removed; the index advances only when nothing is removed, so adjacent matches are not
        // skipped.
        for (int i = 0; i < clientsAndProfiles.size(); ) {
            ClientAndProfile cp =
                (ClientAndProfile) clientsAndProfiles.get(i);

            if (cp.client == invocation.client
                && cp.profile == invocation.selectedProfile) {
                clientsAndProfiles.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Synchronized so the lazy fetch runs once per instance; an empty list raises NO_RESOURCES.
     * The router's choice is accepted only if it is the same object as an array entry. Anything
     * else, including null, logs a warning and falls back to the first entry.
     */
    private synchronized ClientAndProfile getClientAndProfile(String operation) {
        if (clientsAndProfiles == null) {
            clientsAndProfiles =
                orb.__getClientsAndProfiles(effective_ior, policies);

            callRouter = getCallRouter(effective_ior);
        }

        if (clientsAndProfiles.size() == 0) {
            throw new NO_RESOURCES("no profiles");
        }

        if (callRouter == null) {
            return (ClientAndProfile) clientsAndProfiles.get(0);
        } else {
            ClientAndProfile[] arr =
                (ClientAndProfile[]) clientsAndProfiles.
                toArray(new ClientAndProfile[clientsAndProfiles.size()]);

            // May be null when no TransactionCurrent is registered or it has another type; it is
            // passed to the router either way.
            com.obnefen.eas.api.b.t info = getTransactionServerInfo();

            ClientAndProfile cp =
                (ClientAndProfile) callRouter.selectProfile(operation, arr, info);

            for (int i = 0; i < arr.length; ++i) {
                if (cp == arr[i]) {
                    return cp;
                }
            }

            log.warn("profile returned from "
                            + callRouter.getClass().getName()
                            + " was not in list");

            return arr[0];
        }
    }

    private com.obnefen.eas.api.b.t getTransactionServerInfo() {
        org.omg.CORBA.Object obj;

        try {
            obj = orb.resolve_initial_references("TransactionCurrent");
        } catch (InvalidName ex) {
            return null;
        }

        if (obj instanceof com.obnefen.eas.api.b.x) {
            return ((com.obnefen.eas.api.b.x) obj).getServerInfo();
        } else {
            return null;
        }
    }

    /**
     * Only the first profile carrying the router tag is examined. Its body is read as a class
     * name, and the class is loaded through the context class loader and created with its
     * no-argument constructor. A class that is missing, is not a router or cannot be created
     * yields null with a warning; runtime exceptions propagate.
     */
    private com.obnefen.eas.api.b.z getCallRouter(IOR ior) {
        for (int i = 0; i < ior.profiles.length; i++) {
            TaggedProfile p = ior.profiles[i];

            // profile carrying the call router class name
            if (p.tag == 1414678788) {
                CdrInputStream in =
                    new CdrInputStream(p, orb);

                String className =
                    com.obnefen.eas.api.b.a.read(in);

                try {
                    // Passing false leaves static initialization to newInstance.
                    Class routerClass =
                        Class.forName(className, false, getContextClassLoader());

                    if (!com.obnefen.eas.api.b.z.class.isAssignableFrom(routerClass)) {
                        log.warn("class " + className
                                 + " is not a call router");

                        return null;
                    }

                    return (com.obnefen.eas.api.b.z) routerClass.newInstance();
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (ClassNotFoundException ex) {
                    log.warn("cannot load call router " + className, ex);

                    return null;
                } catch (InstantiationException ex) {
                    log.warn("cannot instantiate call router "
                                     + className, ex);

                    return null;
                } catch (IllegalAccessException ex) {
                    log.warn("cannot instantiate call router "
                                     + className, ex);

                    return null;
                }
            }
        }

        return null;
    }

    private ClassLoader getContextClassLoader() {
        // doPrivileged lets the lookup succeed under a security manager even when callers lack the
        // getClassLoader permission.
        ClassLoader loader = (ClassLoader)
            AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return Thread.currentThread().
                            getContextClassLoader();
                    }
                });

        return loader;
    }

    /**
     * Attached to the output stream by setupRequest; owner is compared by identity in invoke and
     * getSelectedProfile.
     */
    static class InvocationContext {
        B owner;
        t invocation;

        InvocationContext(B owner,
                          t invocation) {
            this.owner = owner;
            this.invocation = invocation;
        }
    }

}
