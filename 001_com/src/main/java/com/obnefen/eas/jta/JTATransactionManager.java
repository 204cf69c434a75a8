/*
 * Implements JTA transaction demarcation over a CosTransactions factory and ties it to CORBA
 * request propagation. Each thread's transaction lives in a ThreadLocal. A shared table maps the
 * key of a propagation context to its single TransactionImpl, so a context begun here and one
 * received with a request resolve to the same object. begin creates a transaction through the
 * factory and registers it; commit and rollback delegate to it and clear the thread. The ORB hooks
 * copy the thread's context onto outgoing requests and replies and install the incoming one; they
 * run only after identifyORB has registered this manager.
 */
package com.obnefen.eas.jta;

import java.util.Hashtable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;
import org.omg.CORBA.Environment;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TSIdentification;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTSPortability.Sender;
import org.omg.CosTransactions.Control;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.TransactionFactory;
import org.omg.CosTransactions.Unavailable;
import org.omg.PortableServer.POA;

/**
 * The JTA TransactionManager and UserTransaction of a server, on top of a CosTransactions
 * TransactionFactory. Each thread runs in at most one transaction. As the ORB's transaction
 * sender and receiver it hands the thread's propagation context to outgoing requests and makes
 * the context of an incoming request the thread's transaction until the reply.
 */
public class JTATransactionManager
    extends LocalObject
    implements TransactionManager, UserTransaction, Sender, Receiver
{
    static Category log = Category.getInstance(JTATransactionManager.class.getName());

    private final JTAKernlet kernlet;
    private final TransactionFactory factory;
    private final ORB orb;
    private final POA poa;

    /** TransactionImpl by Propagations.key of its context */
    private final Hashtable transactions = new Hashtable();
    /**
     * The calling thread's TransactionImpl, or null for none; begin, resume, setPropagationContext
     * (through received_request) and setCurrentTransaction set it.
     */
    private final ThreadLocal current = new ThreadLocal();
    /**
     * Per-thread timeout override as an Integer of seconds; null makes getTimeout fall back to the
     * kernlet's default.
     */
    private final ThreadLocal timeout = new ThreadLocal();

    /**
     * The kernlet receives the begin and outcome counts, the factory creates each transaction, and
     * the POA is handed to every TransactionImpl made here.
     */
    JTATransactionManager(JTAKernlet kernlet, TransactionFactory factory, ORB orb, POA poa)
    {
	this.kernlet = kernlet;
	this.factory = factory;
	this.orb = orb;
	this.poa = poa;
    }

    /**
     * Registers this manager with the ORB's transaction interceptor as sender and, unless another
     * receiver is given, as receiver.
     */
    void identifyORB(ORB orb, TSIdentification tsid, Receiver receiver)
    {
	try {
	    // If identify_sender throws, the receiver is not registered either; both failures are only
	    // logged, so the caller goes on without propagation.
	    tsid.identify_sender(this);
	    // A receiver given here takes the incoming contexts instead of this manager, so
	    // received_request is then not called on this object.
	    tsid.identify_receiver(receiver != null ? receiver : this);
	} catch (org.omg.CORBA.TSIdentificationPackage.NotAvailable e) {
	    log.error("ORB has no transaction service support", e);
	} catch (org.omg.CORBA.TSIdentificationPackage.AlreadyIdentified e) {
	    log.warn("ORB already has a transaction sender/receiver", e);
	}
    }

    // ------------------------------------------------ javax.transaction.TransactionManager

    public void begin()
	throws NotSupportedException, SystemException
    {
	TransactionImpl tx = (TransactionImpl)current.get();
	// A TransactionImpl whose context is null does not block a new begin; only one that still has
	// a context does.
	if (tx != null && tx.getPropagationContextOrNull() != null)
	    throw new NotSupportedException("thread already has a transaction; nested transactions are not supported");

	PropagationContext ctx;
	try {
	    // Uses the thread's override or the kernlet default, e.g. after setTransactionTimeout(30)
	    // the factory gets 30, and after setTransactionTimeout(0) it gets the kernlet's value.
	    Control control = factory.create(getTimeout());
	    ctx = control.get_coordinator().get_txcontext();
	} catch (Unavailable e) {
	    throw new SystemException("no propagation context for new transaction");
	} catch (org.omg.CORBA.SystemException e) {
	    // The JTA SystemException takes only a message, so the CORBA exception is attached with
	    // initCause to keep it as the cause.
	    SystemException ex = new SystemException("cannot create transaction: " + e);
	    ex.initCause(e);
	    throw ex;
	}
	tx = new TransactionImpl(this, ctx, poa);
	// Registering by key lets a context of this transaction that comes back with a request find
	// this same object rather than a new one.
	transactions.put(Propagations.key(ctx), tx);
	current.set(tx);
	// The kernlet counts the begin only once creation has succeeded, so a failed create leaves the
	// counts unchanged.
	kernlet.transactionBegin();
	if (log.isDebugEnabled())
	    log.debug("begin " + tx);
    }

    public void commit()
	throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
	       SecurityException, IllegalStateException, SystemException
    {
	// Throws IllegalStateException when the thread has no transaction.
	TransactionImpl tx = getCurrent();
	try {
	    tx.commit();
	} finally {
	    // The thread is freed even when commit throws, so it can begin again.
	    current.set(null);
	}
    }

    public void rollback()
	throws IllegalStateException, SecurityException, SystemException
    {
	TransactionImpl tx = getCurrent();
	try {
	    tx.rollback();
	} finally {
	    // As in commit, the thread is freed whatever rollback throws.
	    current.set(null);
	}
    }

    public void setRollbackOnly()
	throws IllegalStateException, SystemException
    {
	getCurrent().setRollbackOnly();
    }

    public int getStatus()
	throws SystemException
    {
	TransactionImpl tx = (TransactionImpl)current.get();
	// A thread without a transaction reports STATUS_NO_TRANSACTION instead of throwing.
	return tx == null ? javax.transaction.Status.STATUS_NO_TRANSACTION : tx.getStatus();
    }

    public Transaction getTransaction()
	throws SystemException
    {
	// Null when the thread has no transaction.
	return (Transaction)current.get();
    }

    /**
     * Seconds for transactions begun later by this thread; 0 restores the kernlet's default.
     */
    public void setTransactionTimeout(int seconds)
	throws SystemException
    {
	if (seconds < 0)
	    throw new SystemException("negative timeout " + seconds);
	// Zero stores null so getTimeout falls back to the kernlet default; the override stays on this
	// thread until it is changed.
	timeout.set(seconds == 0 ? null : new Integer(seconds));
    }

    public Transaction suspend()
	throws SystemException
    {
	Transaction tx = (Transaction)current.get();
	// Returns null for a thread without a transaction; the transaction stays in the shared table,
	// so a later context of it still resolves to the same object.
	current.set(null);
	return tx;
    }

    public void resume(Transaction tx)
	throws InvalidTransactionException, IllegalStateException, SystemException
    {
	// A null argument fails the instanceof test and is rejected here as well.
	if (!(tx instanceof TransactionImpl) || ((TransactionImpl)tx).getPropagationContextOrNull() == null)
	    throw new InvalidTransactionException("not a transaction of this manager: " + tx);
	// The thread must be free, so a caller suspends before resuming another transaction.
	if (current.get() != null)
	    throw new IllegalStateException("thread already has a transaction");
	current.set(tx);
    }

    private TransactionImpl getCurrent()
    {
	TransactionImpl tx = (TransactionImpl)current.get();
	if (tx == null)
	    throw new IllegalStateException("no transaction");
	return tx;
    }

    int getTimeout()
    {
	Integer t = (Integer)timeout.get();
	return t != null ? t.intValue() : kernlet.getDefaultTransactionTimeout();
    }

    // ------------------------------------------------ what a TransactionImpl uses

    public void transactionCommitted()
    {
	kernlet.transactionCommitted();
    }

    public void transactionRolledback()
    {
	kernlet.transactionRolledback();
    }

    public void removeTransaction(PropagationContext ctx)
    {
	// The entry goes for every thread, but only the calling thread's association is cleared; other
	// threads that hold it in their ThreadLocal keep it.
	TransactionImpl tx = (TransactionImpl)transactions.remove(Propagations.key(ctx));
	if (tx != null && current.get() == tx)
	    current.set(null);
    }

    public PropagationContext getPropagationContext()
    {
	TransactionImpl tx = (TransactionImpl)current.get();
	return tx == null ? null : tx.getPropagationContextOrNull();
    }

    /**
     * A context of a transaction not seen before, such as one arriving with a request, gets a
     * TransactionImpl of its own; later contexts of that transaction share it.
     */
    public void setPropagationContext(PropagationContext ctx)
    {
	// A context without a coordinator counts as no transaction.
	if (ctx == null || ctx.current.coord == null) {
	    current.set(null);
	    return;
	}
	String key = Propagations.key(ctx);
	TransactionImpl tx;
	// The get and put run as one step, so two threads receiving the first request of the same
	// transaction share one TransactionImpl.
	synchronized (transactions) {
	    tx = (TransactionImpl)transactions.get(key);
	    if (tx == null) {
		tx = new TransactionImpl(this, ctx, poa);
		transactions.put(key, tx);
	    }
	}
	current.set(tx);
    }

    public void setCurrentTransaction(TransactionImpl tx)
    {
	current.set(tx);
    }

    // ------------------------------------------------ CosTSPortability

    public void sending_request(int id, PropagationContextHolder ctx)
    {
	// The outgoing request carries the thread's context, or null when it has none.
	ctx.value = getPropagationContext();
    }

    /**
     * The thread keeps its transaction across the call; the reply's context is only checked to
     * name the same transaction.
     */
    public void received_reply(int id, PropagationContext ctx, Environment env)
	throws org.omg.CORBA.WrongTransaction
    {
	PropagationContext mine = getPropagationContext();
	// The check runs only when both the thread and the reply carry a transaction; a reply without
	// one, or a thread without one, passes.
	if (mine != null && ctx != null && ctx.current.coord != null && !Propagations.equal(mine, ctx))
	    throw new org.omg.CORBA.WrongTransaction("reply for another transaction");
    }

    public void received_request(int id, PropagationContext ctx)
    {
	setPropagationContext(ctx);
    }

    public void sending_reply(int id, PropagationContextHolder ctx)
    {
	ctx.value = getPropagationContext();
	// The reply takes the context first, then the thread is cleared so the next request it handles
	// does not start inside this transaction.
	current.set(null);
    }
}
