/*
 * Turns message deliveries from a resource adapter into calls on a component: createEndpoint
 * returns a dynamic proxy that implements MessageEndpoint and the listener interface, and an
 * EndpointHandler behind each proxy runs a state machine over beforeDelivery, listener-method,
 * afterDelivery and release calls. Each delivery is wrapped in a DeliveryInvocation, whose
 * constructor sets up the transaction (begin and enlist, or suspend) and swaps the thread context
 * class loader, while finishedMarshallingReturnValue undoes both. The listener call is forwarded
 * through an invocation block that bFactory creates from the stored objectid and a selector.
 * Failures are stored on the invocation and rethrown by handleException after each step. Calls
 * must come either as beforeDelivery, listener method, afterDelivery, or as a single listener call
 * alone.
 */
package com.obnefen.eas.connector.kernlet;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.metamodel.MessageListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.resource.ResourceException;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import org.apache.log4j.Category;

/**
 * MDB "endpoint factory" that handles a single endpoint/kernlet connection.
 * 
 * When <code>endpointNeedsCMT</code> is set and no transaction is current, a
 * delivery begins a new transaction and enlists the endpoint's
 * <code>XAResource</code> in it; the transaction is committed when the
 * delivery finishes. When it is not set, any current transaction is suspended
 * for the duration of the delivery and resumed afterwards.
 * 
 * Note also that this implementation uses the
 * <code>i.getCurrent()</code> to signal before and after delivery to a
 * context listener.
 */
public class EndpointFactory implements MessageEndpointFactory {
    /**
     * Shared logger, also used by the static initializer below when the MessageEndpoint methods
     * cannot be resolved.
     */
    final static Category log = Category.getInstance(EndpointFactory.class);

    /**
     * Target identifier passed to bFactory both when building invocation blocks and when asking
     * whether a selector requires a transaction.
     */
    private com.obnefen.eas.api.comm.d objectid;
    private bFactory factory;
    private com.obnefen.eas.api.service.a txManager;
    /**
     * Chooses between the two transaction policies in prepareInvocation, and makes
     * isDeliveryTransacted return false when unset.
     */
    private boolean endpointNeedsCMT;
    private Class messageListenerClass;
    private MessageListener messageListener;
    /**
     * Method-to-selector cache for getSelector; guarded only by that method's synchronization.
     */
    private Map selectorMap = new HashMap();
    private j provider;

    /**
     * Looks up the selector once per Method and reuses it afterwards; because containsKey is
     * checked, a null selector is also cached and not fetched again.
     */
    private synchronized Object getSelector(Method method) {
        if (!selectorMap.containsKey(method))
            selectorMap.put(method, factory.getSelector(method.getDeclaringClass(), method));
        return selectorMap.get(method);
    }

    public EndpointFactory(j provider, com.obnefen.eas.api.comm.d objectid, bFactory factory,
        com.obnefen.eas.api.service.a txManager, MessageListener msgListener, boolean endpointNeedsCMT) {

        this.provider = provider;
        this.objectid = objectid;
        this.factory = factory;
        this.messageListener = msgListener;
        this.txManager = txManager;
        this.endpointNeedsCMT = endpointNeedsCMT;
        // Starts active, so createEndpoint and endpoint calls work until deactivated() clears the
        // flag.
        epf_active = true;
        // Fixes the interface that every proxy implements and that validateListenerMethod checks
        // against; it must be set before createEndpoint is called.
        messageListenerClass = msgListener.getMessageListenerType();
    }


    /**
     * Per-delivery endpoint handler. Implements the particular
     * lifecycle for message delivery endpoints.
     */
    class EndpointHandler implements InvocationHandler {
        /**
         * XAResource supplied to createEndpoint; when it is null, no transaction is started even
         * if endpointNeedsCMT is set.
         */
        private final XAResource resource;
        /**
         * States are compared by reference with ==, so state must only ever be assigned one of the
         * constants below.
         */
        private String state = STATE_READY;
        static final String STATE_READY = "ready";
        static final String STATE_BEFORE_DELIVERY_ACTIVE = "beforeDelivery active";
        static final String STATE_BEFORE_DELIVERY_DONE = "beforeDelivery done";
        static final String STATE_INVOCATION_ACTIVE = "end point method active";
        static final String STATE_INVOCATION_DONE = "end point method done";
        static final String STATE_AFTER_DELIVERY_ACTIVE = "after delivery active";
        static final String STATE_RELEASED = "end point released";

        EndpointHandler(XAResource resource) {
            this.resource = resource;
        }

        /**
         * Delivery prepared by beforeDelivery and used by the listener call, afterDelivery and
         * release in the same cycle; it is null outside such a cycle.
         */
        private DeliveryInvocation invocation;

        // This is the implementation of the state machine.
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // ------------------------------------
            // State Machine Logic
            // ------------------------------------

            if (state == STATE_RELEASED)
                throw new javax.resource.spi.IllegalStateException("end point has been released");

            if (!epf_active)
                throw new javax.resource.spi.IllegalStateException("MessageEndpointFactory is not active");

            // beforeDelivery
            if (method == beforeDeliveryMethod || method.equals(beforeDeliveryMethod)) {
                // Stores the matched Method so that later calls pass the cheap identity test
                // instead of the equals test; the field is static, so this is shared by all
                // factories.
                beforeDeliveryMethod = method;

                if (state != STATE_READY) {
                    throw new javax.resource.spi.IllegalStateException("bad state for operation: " + state);
                }


                try {
                    state = STATE_BEFORE_DELIVERY_ACTIVE;
                    // The method passed to beforeDelivery is args[0]; a listener method that fails
                    // validation or a setup failure throws here and leaves the state at
                    // STATE_BEFORE_DELIVERY_ACTIVE.
                    doBeforeDelivery((Method) args[0]);
                    state = STATE_BEFORE_DELIVERY_DONE;
                } finally {
                    // If unchanged, something went wrong.
                    if (state == STATE_BEFORE_DELIVERY_ACTIVE)
                        state = STATE_READY;
                }

                return null;
            }


            // afterDelivery
            else if (method == afterDeliveryMethod || method.equals(afterDeliveryMethod)) {
                afterDeliveryMethod = method;

                // afterDelivery is accepted after beforeDelivery whether or not the listener
                // method was actually called, e.g. READY to BEFORE_DELIVERY_DONE to
                // AFTER_DELIVERY_ACTIVE to READY.
                if (state != STATE_BEFORE_DELIVERY_DONE && state != STATE_INVOCATION_DONE) {
                    throw new javax.resource.spi.IllegalStateException("bad state for operation: " + state);
                }

                try {
                    state = STATE_AFTER_DELIVERY_ACTIVE;
                    doAfterDelivery();
                } finally {
                    // doAfterDelivery does not change state, so the handler returns to STATE_READY
                    // here whether or not finishing the invocation threw, and can take a new
                    // cycle.
                    if (state == STATE_AFTER_DELIVERY_ACTIVE)
                        state = STATE_READY;
                }

                return null;
            }


            // release
            else if (method == releaseMethod || method.equals(releaseMethod)) {
                releaseMethod = method;
                doRelease();
                return null;
            }

            // equals
            else if (method == equalsMethod || method.equals(equalsMethod)) {
                equalsMethod = method;
                // Endpoints are equal only to the very same proxy instance, and hashCode below
                // uses identity to match.
                return new Boolean(proxy == args[0]);
            }

            // hashCode
            else if (method == hashCodeMethod || method.equals(hashCodeMethod)) {
                hashCodeMethod = method;
                return new Integer(System.identityHashCode(proxy));
            }

            // Not one of the MessageEndpoint or Object methods: this is now actual message delivery.
            else {
                // Any other method must be declared on the listener type; otherwise
                // NoSuchMethodException is thrown before any transaction work starts.
                validateListenerMethod(method);

                // -----------------------------------------------------------------------------------------------------------------
                // A) beforeDelivery has not been called: do a complete delivery in one step.
                // -----------------------------------------------------------------------------------------------------------------
                if (state == STATE_READY) {
                    try {
                        return doNormalDelivery(method, args);
                    } finally {
                        // A one-step delivery leaves the handler READY again, so the endpoint can
                        // be used for the next delivery.
                        state = STATE_READY;
                    }
                }

                // -----------------------------------------------------------------------------------------------------------------
                // B) beforeDelivery has been called: invoke within the prepared delivery.
                // -----------------------------------------------------------------------------------------------------------------
                else if (state == STATE_BEFORE_DELIVERY_DONE) {
                    try {
                        return doDelivery(args);
                    } finally {
                        // Marks the listener call as done even when it threw, so only
                        // afterDelivery or release can follow; a second listener call in the same
                        // cycle hits case C.
                        state = STATE_INVOCATION_DONE;
                    }
                }

                // ----------------------------------
                // C) ... not one of the above
                // ----------------------------------
                else {
                    throw new javax.resource.spi.IllegalStateException("bad state for operation: " + state);
                }
            }
        }

        private Object doDelivery(Object[] args) throws Throwable {
            // Runs on the invocation prepared in beforeDelivery; its transaction and class loader
            // stay in place until afterDelivery or release.
            Object o = invocation.invoke(args);

            // Turns a failure recorded during the call into an exception for the caller, after the
            // call result has been taken.
            handleException(invocation);

            return o;
        }

        /**
         * Rethrows in priority order: a user exception as it is; otherwise a RuntimeException or
         * Error as it is; any other checked Exception wrapped in an EJBException. A block that is
         * not failed, or failed with neither exception set, passes silently.
         */
        private void handleException(com.obnefen.eas.api.comm.b invocationBlock) throws Throwable {
            if (invocationBlock.failed()) {
                if (invocationBlock.getUserException() != null) {
                    throw invocationBlock.getUserException();
                }

                Throwable throwable = invocationBlock.getSystemException();

                if (throwable != null) {
                    if (throwable instanceof RuntimeException) {
                        throw throwable;
                    }

                    if (throwable instanceof Exception) {
                        EJBException ex = new EJBException((Exception) throwable);
                        ex.initCause(throwable);
                        throw ex;
                    } else {
                        throw throwable;
                    }
                }
            }
        }

        private Object doNormalDelivery(Method method, Object[] args) throws Throwable {
            // The constructor already prepares the transaction and class loader; an enlist failure
            // or a failed begin or suspend is only recorded, not thrown.
            DeliveryInvocation invocationBlock = new DeliveryInvocation(method);

            // Throws a failure from preparation before the listener is called.
            handleException(invocationBlock);

            Object result;
            try {
                result = invocationBlock.invoke(args);
            } finally {
                // Always ends the delivery, so the class loader is restored, a started transaction
                // is delisted and committed, and a suspended one is resumed, even when the call
                // threw.
                invocationBlock.finishedMarshallingReturnValue();
            }

            // Second check picks up failures from the call itself and from the commit or resume
            // just done.
            handleException(invocationBlock);

            return result;
        }

        /**
         * One delivery: holds the transaction it began or suspended, the class loader it replaced,
         * and the failures met along the way, until finishedMarshallingReturnValue undoes the
         * setup.
         */
        private class DeliveryInvocation extends com.obnefen.eas.api.comm.AbstractInvocation {
            final Object selector;
            final Method method;
            Transaction startedTransaction;
            Transaction savedTransaction;
            com.obnefen.eas.api.comm.b endpointInvocation;
            ClassLoader savedClassLoader;
            boolean resourceEnlisted;

            DeliveryInvocation(Method method) {
                // The base invocation gets a fresh placeholder object; handleInvocation ignores
                // the object it receives and uses objectid and selector instead.
                super(new Object());

                this.method = method;
                // Fetches the selector directly from bFactory rather than through the getSelector
                // cache.
                this.selector = factory.getSelector(method.getDeclaringClass(), method);

                prepareInvocation();
            }

            protected void prepareInvocation() {
                super.prepareInvocation();

                startedTransaction = null;
                resourceEnlisted = false;
                savedClassLoader = null;
                savedTransaction = null;

                int status;
                try {
                    // Current status is reduced to two values: any current transaction counts as
                    // active, and a SystemException while asking counts as none.
                    status = txManager.getTransaction() != null ? Status.STATUS_ACTIVE : Status.STATUS_NO_TRANSACTION;
                } catch (SystemException e) {
                    status = Status.STATUS_NO_TRANSACTION;
                }

                try {
                    if (endpointNeedsCMT == true) {

                        if (status == Status.STATUS_NO_TRANSACTION && resource != null) {
                            // begin a transaction and enlist using the given resource
                            txManager.begin();
                            Transaction tx = txManager.getTransaction();

                            try {
                                // If enlistResource throws, the finally block still rolls back and
                                // records a RollbackException, but the outer catch then replaces
                                // it with the thrown exception.
                                resourceEnlisted = tx.enlistResource(resource);
                            } finally {
                                if (!resourceEnlisted) {
                                    tx.rollback();
                                    // With no started transaction recorded,
                                    // finishedMarshallingReturnValue will neither commit nor
                                    // delist anything for this delivery.
                                    systemException = new RollbackException("Unable to enlist XAResource "
                                        + resource.getClass().getName() + "; rolling back transaction.");
                                } else {
                                    startedTransaction = tx;
                                }
                            }
                        }

                        // Any other case: do not start a new transaction, but if there is a current, leave
                        // it untouched, hence propagating existing transaction.
                    } else {
                        // Only if transaction exists, suspend
                        if (status == Status.STATUS_ACTIVE) {
                            // The suspended transaction is kept so finishedMarshallingReturnValue
                            // can resume it; the listener therefore runs with no transaction.
                            savedTransaction = txManager.suspend();
                        }
                    }
                } catch (Exception e) {
                    // Setup failures are recorded, not thrown, so the caller sees them through
                    // failed() or handleException.
                    systemException = e;
                }

                savedClassLoader = Thread.currentThread().getContextClassLoader();
                // The class loader is switched even when setup failed, and is restored only by
                // finishedMarshallingReturnValue.
                Thread.currentThread().setContextClassLoader(factory.getClassLoader());
            }

            public void finishedMarshallingReturnValue() {
                // Restores the loader saved in prepareInvocation before the transaction is
                // finished.
                Thread.currentThread().setContextClassLoader(savedClassLoader);

                if (startedTransaction != null) {
                    if (resourceEnlisted) {
                        try {
                            // Delists with TMFAIL when the transaction was marked rollback-only,
                            // for example by release, and with TMSUCCESS otherwise.
                            startedTransaction.delistResource(resource,
                                startedTransaction.getStatus() == Status.STATUS_MARKED_ROLLBACK ? XAResource.TMFAIL
                                    : XAResource.TMSUCCESS);
                        } catch (IllegalStateException e) {
                            systemException = e;
                        } catch (SystemException e) {
                            systemException = e;
                        }
                    }

                    try {
                        // Commit is attempted even after a delist failure; on a rollback-only
                        // transaction it fails, and the exception is recorded as the system
                        // exception.
                        startedTransaction.commit();
                    } catch (Exception e1) {
                        systemException = e1;
                    }
                }

                if (savedTransaction != null) {
                    try {
                        // Resumes the transaction suspended in prepareInvocation; commit and
                        // resume do not both apply, because each branch of prepareInvocation sets
                        // at most one of the two fields.
                        txManager.resume(savedTransaction);
                    } catch (Exception e) {
                        systemException = e;
                    }
                }

                super.finishedMarshallingReturnValue();
            }

            public Object invoke(Object args[]) {
                return doInvocation(args);
            }

            protected com.obnefen.eas.api.service.a getComponentTransactionManager() {
                return txManager;
            }

            protected Object handleInvocation(Object o, Object[] args) {
                // A new invocation block is made for each call, addressed by the factory's
                // objectid and this delivery's selector.
                com.obnefen.eas.api.comm.b invocationBlock = factory.createInvocationBlock(objectid, selector);
                try {
                    return invocationBlock.invoke(args);
                } catch (Throwable t) {
                    // Any throwable from the block is recorded as a user exception and the call
                    // returns null.
                    userException = t;
                } finally {
                    invocationBlock.finishedMarshallingReturnValue();
                }

                // the invocation threw: take over the failure of the invocation block
                if (invocationBlock.failed()) {
                    // After a throw, the block's own failure state replaces what the catch
                    // recorded, including resetting the user exception to null when the block has
                    // none.
                    userException = invocationBlock.getUserException();
                    systemException = invocationBlock.getSystemException();
                }
                return null;
            }

            public Transaction getTransaction() {
                // Returns only a transaction this delivery began itself; a propagated or suspended
                // transaction gives null, so release cannot mark it.
                return startedTransaction;
            }
        }

        private void doRelease() throws ResourceException {

            // first must check the state; in STATE_READY, we
            // always change to STATE_RELEASED.

            if (state == STATE_READY) {
                // Releasing an idle endpoint only closes it; every later call on the proxy then
                // throws IllegalStateException.
                state = STATE_RELEASED;
            }
            // a delivery is in progress: mark its transaction for
            // rollback and finish the invocation.
            else if (state == STATE_BEFORE_DELIVERY_DONE || state == STATE_INVOCATION_DONE) {
                try {
                    Transaction transaction = invocation.getTransaction();
                    if (transaction != null) {
                        // Marking rollback-only makes the commit in finishedMarshallingReturnValue
                        // fail, so the work of the delivery is rolled back.
                        transaction.setRollbackOnly();
                    }
                } catch (Exception ex) {
                    throw new ResourceException(ex);
                } finally {
                    // The endpoint is closed and the delivery finished even if marking the
                    // rollback threw.
                    state = STATE_RELEASED;
                    invocation.finishedMarshallingReturnValue();
                }
            }

            else if (state == STATE_AFTER_DELIVERY_ACTIVE || state == STATE_BEFORE_DELIVERY_ACTIVE
                || state == STATE_INVOCATION_ACTIVE) {
                // Release from STATE_RELEASED never gets here, because invoke rejects every call
                // on a released endpoint first.
                throw new javax.resource.spi.IllegalStateException("concurrent operation");
            }
        }

        private void doAfterDelivery() throws ResourceException {
            try {
                // Ends the delivery prepared in beforeDelivery: restores the class loader and
                // commits or resumes the transaction.
                invocation.finishedMarshallingReturnValue();
            } finally {
                // The callback from i.getCurrent() runs and invocation is cleared even if
                // finishing the delivery threw.
                i assinThread = i.getCurrent();
                if (assinThread != null)
                    assinThread.afterDelivery(invocation);
                invocation = null;
            }
        }

        private void doBeforeDelivery(Method method) throws NoSuchMethodException, ResourceException {
            validateListenerMethod(method);

            // Creating the invocation begins or suspends the transaction and switches the class
            // loader for the whole cycle.
            invocation = new DeliveryInvocation(method);

            if (invocation.failed()) {
                // A setup failure is wrapped in ResourceException; invoke then puts the state back
                // to READY, but this invocation stays stored.
                throw new ResourceException(invocation.getSystemException());
            }

            // signal before delivery to context listener
            i assinThread = i.getCurrent();
            // The callback runs only after the delivery was prepared without error.
            if (assinThread != null)
                assinThread.beforeDelivery(invocation);
        }
    }


    // ------------------------------------------------------------------
    // MessageEndpointFactory interface methods
    // ------------------------------------------------------------------
    boolean epf_active;

    /**
     * Reference Methods for dispatch in EndpointHandler.invoke; static, so they are shared by
     * every factory and overwritten with each matched Method.
     */
    static Method beforeDeliveryMethod;
    static Method afterDeliveryMethod;
    static Method releaseMethod;
    static Method equalsMethod;
    static Method hashCodeMethod;

    static {
        try {
            // Resolved once when the class loads, from the MessageEndpoint and Object
            // declarations.
            beforeDeliveryMethod = MessageEndpoint.class.getDeclaredMethod("beforeDelivery",
                new Class[] {Method.class});
            afterDeliveryMethod = MessageEndpoint.class.getDeclaredMethod("afterDelivery", new Class[] {});
            releaseMethod = MessageEndpoint.class.getDeclaredMethod("release", new Class[] {});

            equalsMethod = Object.class.getDeclaredMethod("equals", new Class[] {Object.class});
            hashCodeMethod = Object.class.getDeclaredMethod("hashCode", new Class[] {});
        } catch (Exception e) {
            // This should never happen.
            log.error("unable to resolve MessageEndpoint methods", e);
            // Only the three MessageEndpoint methods are cleared on failure, and a null reference
            // then never matches in invoke.
            beforeDeliveryMethod = null;
            afterDeliveryMethod = null;
            releaseMethod = null;
        }
    }

    public MessageEndpoint createEndpoint(XAResource resource) throws UnavailableException {
        // Once deactivated() has run, no new endpoints are created.
        if (!epf_active)
            throw new UnavailableException("endpoint factory is not active");

        // Each endpoint gets its own handler, so delivery state and the XAResource are kept per
        // proxy.
        EndpointHandler handler = new EndpointHandler(resource);
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        // The proxy implements both interfaces, so the adapter can call the lifecycle methods and
        // the listener method on the same object; both must be visible to the context class loader
        // used below.
        Class proxyIfaceClasses[] = new Class[] {MessageEndpoint.class, messageListenerClass};

        return (MessageEndpoint) Proxy.newProxyInstance(cl, proxyIfaceClasses, handler);
    }


    private void validateListenerMethod(Method method) throws NoSuchMethodException {
        boolean valid = false;

        // Only methods declared directly on the listener type are scanned, so a method declared on
        // one of its superinterfaces is rejected.
        Method methods[] = messageListenerClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; ++i) {
            // Method.equals compares declaring class, name, parameter types and return type, so an
            // equal-looking method from another interface does not match.
            if (method.equals(methods[i])) {
                valid = true;
                break;
            }
        }
        if (!valid)
            throw new NoSuchMethodException(method.toString());
    }

    public boolean isDeliveryTransacted(Method method) throws NoSuchMethodException {
        // Throws NoSuchMethodException for a method not declared on the listener type, before the
        // transaction policy is checked.
        validateListenerMethod(method);

        if (!endpointNeedsCMT)
            return false;

        // With endpointNeedsCMT set, whether the delivery is transacted is decided by bFactory for
        // this objectid and the cached selector of the method.
        return factory.requiresTransaction(objectid, getSelector(method));
    }

    public void deactivated() {
        // Existing proxies also check this flag, so after deactivation every call on them,
        // including release, throws IllegalStateException.
        epf_active = false;
    }
}
