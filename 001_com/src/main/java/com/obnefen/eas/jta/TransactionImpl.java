/*
 * Adapts a CORBA CosTransactions propagation context to the JTA Transaction interface. Commit,
 * rollback and setRollbackOnly go to the context's Terminator and Coordinator, and their CORBA
 * exceptions are turned into JTA exceptions. Each outcome, and the removal of the transaction, is
 * reported to the owning TransactionManager. XA resources are grouped into ResourceManager
 * objects, one per matching resource manager, and branches are registered with the coordinator as
 * CORBA Resource objects. A single Synchronization servant registered with the coordinator moves
 * the state field through before and after completion, so getStatus can answer locally once the
 * transaction has left the active state.
 */
package com.obnefen.eas.jta;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Category;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.Coordinator;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.SynchronizationPOA;
import org.omg.CosTransactions.SynchronizationUnavailable;
import org.omg.CosTransactions.Terminator;
import org.omg.CosTransactions.otid_t;
import org.omg.PortableServer.POA;

import com.obnefen.util.corba.ExportedObject;

public
class TransactionImpl
    implements Transaction
{
    /**
     * Never null, as the constructor checks; every coordinator, terminator and otid lookup goes
     * through it.
     */
    private final PropagationContext ctx;
    /**
     * Holds ResourceManager entries in enlistment order; delisting walks them in this order.
     */
    private final ArrayList resourceManagers = new ArrayList(1);
    private POA poa;
    private TransactionManager manager;

    /**
     * Only ctx is checked; manager and poa are stored as given.
     */
    TransactionImpl(TransactionManager manager, PropagationContext ctx, POA poa)
    {
	if (ctx == null)
	    throw new NullPointerException("argument is null");
	this.ctx = ctx;
	this.poa = poa;
	this.manager = manager;
    }
    
    /**
     * Lazily built Xid with branch qualifier 0. If makeXid returned null, it is rebuilt on the
     * next call.
     */
    private Xid _xid = null;
    Xid getXid() {
        if (_xid == null) {
            _xid = makeXid(getPropagationContextNoCheck().current.otid, 0);
        }
        return _xid;
    }

    /**
     * Uses the current counter and then increments it, so successive calls give qualifiers 1, 2, 3
     * and so on, never the 0 of getXid.
     */
    Xid getXidWithNewBranchQualifier() {
        return makeXid(getPropagationContextNoCheck().current.otid, branch++);
    }
    
    private int branch = 1;

    /**
     * Both fields are static, so the property lookup happens once per class loader for all
     * transactions, not once per instance.
     */
    static Constructor xidConstructor = null;
    static boolean initialized = false;
    /**
     * Global id bytes for the configured Xid class, built once per transaction and shared by all
     * its Xids.
     */
    byte [] gtxid = null;
    // An alternative Xid implementation may be configured through the system property;
    // it must provide a constructor (int formatId, byte[] gtrid, byte[] bqual).
    Xid makeXid(otid_t otid, int branch)
    {
	if (! initialized) {
	    // The flag is set before the lookup, so a failed load is not retried and every later call
	    // falls back to XidImpl.
	    initialized = true;
	    String proprty = System.getProperty("obnefen.jta.xidClass");
	    if (proprty != null) {
		try {
		    Class xidClass = Class.forName(proprty, true, Thread.currentThread().getContextClassLoader());
		    xidConstructor =
			xidClass.getConstructor(new Class[] {
			    Integer.TYPE, byte[].class, byte[].class
			});
		} catch (ClassNotFoundException e) {
		    log.warn("cannot load Xid class", e);
		} catch (NoSuchMethodException e) {
		    log.warn("Xid class has not constructor with signature (int,byte[],byte[])", e);
		} 
	    }
	}

	if (xidConstructor == null) {
	    return new XidImpl(otid, branch);
	} else {
	    if (gtxid == null) {
		gtxid = new byte[64];
		// Copies the otid bytes that follow the first bqual_length bytes into a zero-filled
		// 64-byte array, cut at 64. For example, tid length 20 and bqual_length 4 give bytes 0 to
		// 15 filled and the rest zero.
		System.arraycopy(otid.tid, otid.bqual_length, gtxid, 0, Math.min(otid.tid.length - otid.bqual_length, 64));
	    }
	    byte [] bqual = new byte[64];
	    // The branch number is stored big-endian in the first four bytes, and the other 60 stay
	    // zero. For example, branch 258 gives 0, 0, 1, 2.
	    bqual [0] = (byte)(branch >>> 24);
	    bqual [1] = (byte)(branch >>> 16);
	    bqual [2] = (byte)(branch >>> 8);
	    bqual [3] = (byte)(branch >>> 0);
	    try {
		return (Xid)xidConstructor.newInstance(new Object[] {
		    new Integer(otid.formatID),
		    gtxid,
		    bqual
		});
	    } catch (Throwable e) {
		// Any failure in the reflective constructor makes the caller receive null instead of an
		// exception.
		log.error("cannot instantiate XID from "+xidConstructor);
		return null;
	    }
	}
    }
    
    public boolean equals(Object o)
    {
	if (this == o) {
	    return true;
	} else if (o instanceof TransactionImpl) {
	    TransactionImpl other = (TransactionImpl)o;
	    // Unequal hash codes rule out equality cheaply before the full context comparison.
	    if (hashCode() != other.hashCode())
		return false;
	    return Propagations.equal(ctx, other.ctx);
	}
	return false;
    }
    
    /**
     * -1 means not yet computed, and -2 marks a coordinator that no longer exists; that value is
     * cached too.
     */
    private int hash_code = -1;
    public int hashCode()
    {
	if (hash_code == -1) {
	    try {
		hash_code = getCoordinator().hash_transaction();
	    } catch (OBJECT_NOT_EXIST e) {
		hash_code = -2;
	    }
	}
	return hash_code;
    }

    public String toString()
    {
	return getXid().toString();
    }

    static Category log = Category.getInstance(TransactionImpl.class.getName());

    private Terminator getTerminator()
    {
	return ctx.current.term;
    }
    private Coordinator getCoordinator()
    {
	return ctx.current.coord;
    }

    PropagationContext getPropagationContextNoCheck()
    {
	return ctx;
    }

    PropagationContext getPropagationContextOrNull()
    {
	// Once the transaction is done, callers get no context to propagate.
	if (state == STATE_DONE)
	    return null;
	return ctx;
    }

    /**
     * state follows the synchronization callbacks. Whenever it is not STATE_ACTIVE, getStatus
     * returns tx_status instead of asking the coordinator.
     */
    static final int STATE_ACTIVE = 0; // transaction is operating
    static final int STATE_IN_BEFORE_COMPLETION = 1; // transaction is in before_completion
    static final int STATE_AFTER_BEFORE_COMPLETION = 2; // transaction is after before_completion
    static final int STATE_IN_AFTER_COMPLETION = 3; // transaction is in after_completion
    static final int STATE_DONE = 4; // transaction is after after_completion
    private int state = STATE_ACTIVE;
    private int tx_status = javax.transaction.Status.STATUS_ACTIVE;
    Throwable beginTrace;
    public void commit()
	throws
	RollbackException,
	HeuristicMixedException,
	HeuristicRollbackException,
	SecurityException,
	SystemException
    {
	// With a synchronization registered, before_completion delists dangling resources. Without
	// one, they are ended here with TMSUCCESS before the commit.
	if (!hasSynchronization())
	    delistDanglingXAResources
		(XAResource.TMSUCCESS);

	int state = this.state;
	try {
	    // Passing true asks the terminator to report heuristic outcomes, which the catches below
	    // map.
	    getTerminator().commit(true);
	    if (log.isDebugEnabled()) {
		log.debug("commit() successful");
	    }
	    manager.transactionCommitted();
	} catch (OBJECT_NOT_EXIST e) {
	    throw new IllegalStateException("no transaction");
	} catch (HeuristicMixed e) {
	    // Heuristic outcomes still count as committed for the manager. HeuristicHazard is reported
	    // as HeuristicRollbackException.
	    manager.transactionCommitted();
	    throw new HeuristicMixedException(e.getMessage());
	} catch (HeuristicHazard e) {
	    manager.transactionCommitted();
	    throw new HeuristicRollbackException(e.getMessage());
	} catch (TRANSACTION_ROLLEDBACK e) {
	    if (log.isDebugEnabled()) {
		log.debug("commit failed", e);
	    }
	    manager.transactionRolledback();
	    RollbackException ex = new RollbackException(e.getMessage());
	    ex.initCause(e);
	    throw ex;
	} catch (INVALID_TRANSACTION e) {
	    IllegalStateException ex = new IllegalStateException(e.getMessage());
	    ex.initCause(e);
	    throw ex;
	} catch (org.omg.CORBA.SystemException e) {
	    Throwable ex = new SystemException("unhandled exception " + e);
	    // initCause can throw if a cause is already set; that is ignored so the SystemException is
	    // still thrown.
	    try {
		ex.initCause(e);
	    } catch (Exception p) {}
	    throw (SystemException)ex;
	} finally {
	    // Runs on every outcome, including the IllegalStateException paths. The transaction leaves
	    // the manager and later getStatus calls return NO_TRANSACTION without contacting the
	    // coordinator.
	    manager.removeTransaction(getPropagationContextNoCheck());
	    this.state = STATE_DONE;
	    tx_status = javax.transaction.Status.STATUS_NO_TRANSACTION;
	}
    }

    private boolean hasSynchronization()
    {
	return syncServant != null;
    }

    public void rollback()
	throws
	IllegalStateException,
	SystemException
    {
	// Unlike commit, rollback always ends dangling resources, and always with TMFAIL, whether or
	// not a synchronization exists.
	delistDanglingXAResources(XAResource.TMFAIL);
	try {
	    getTerminator().rollback();
	    manager.transactionRolledback();
	} catch (OBJECT_NOT_EXIST e) {
	    throw new IllegalStateException("no transaction");
	} catch (TRANSACTION_REQUIRED e) {
	    throw new IllegalStateException(e.getMessage());
	} catch (INVALID_TRANSACTION e) {
	    throw new IllegalStateException(e.getMessage());
	} catch (org.omg.CORBA.SystemException e) {
	    throw new SystemException("unhandled exception " + e);
	} finally {
	    manager.removeTransaction(getPropagationContextNoCheck());
	    state = STATE_DONE;
	    tx_status = javax.transaction.Status.STATUS_NO_TRANSACTION;
	}
    }

    /**
     * Passes the same flag to every ResourceManager; an exception from one stops the loop for the
     * rest.
     */
    private void delistDanglingXAResources(int flags)
	throws IllegalStateException, SystemException
    {
	for (int i = 0; i < resourceManagers.size(); i++) {
	    ResourceManager rs = (ResourceManager)resourceManagers.get(i);
	    rs.delistDanglingResources(flags);
	}
    }

    public void setRollbackOnly()
	throws
	IllegalStateException,
	SystemException
    {
	if (log.isDebugEnabled()) {
	    log.debug("setRollbackOnly");
	}
	
	// Inside before_completion the mark is only recorded locally; before_completion then checks it
	// and raises INVALID_TRANSACTION to the coordinator.
	if (state == STATE_IN_BEFORE_COMPLETION) {
	    tx_status = javax.transaction.Status.STATUS_MARKED_ROLLBACK;
	    return;
	}

	// getStatus may answer from tx_status here, so a local mark also avoids the remote
	// rollback_only call.
	if (getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK)
	    return;
	try {
	    getCoordinator().rollback_only();
	} catch (OBJECT_NOT_EXIST e) {
	    throw new IllegalStateException("no transaction");
	} catch (Inactive e) {
	    throw new IllegalStateException("transaction inactive");
	} catch (TRANSACTION_REQUIRED e) {
	    throw new IllegalStateException(e.getMessage());
	} catch (INVALID_TRANSACTION e) {
	    throw new IllegalStateException(e.getMessage());
	} catch (org.omg.CORBA.SystemException e) {
	    throw new SystemException("unhandled exception " + e);
	}
    }

    /**
     * The returned numbers equal the javax.transaction.Status constants of the same names, so
     * callers compare them directly with those constants.
     */
    private static int getStatusValue(Status status)
    {
	switch (status.value())
	    {
	    case Status._StatusActive:
		return 0;
	    case Status._StatusMarkedRollback:
		return 1;
	    case Status._StatusPrepared:
		return 2;
	    case Status._StatusCommitted:
		return 3;
	    case Status._StatusRolledBack:
		return 4;
	    case Status._StatusUnknown:
		return 5;
	    case Status._StatusNoTransaction:
		return 6;
	    case Status._StatusPreparing:
		return 7;
	    case Status._StatusCommitting:
		return 8;
	    case Status._StatusRollingBack:
		return 9;
	    default:
		throw new RuntimeException("unknows status");
	    }
    }

    public int getStatus()
	throws SystemException
    {
	try {
	    // While active the coordinator is asked; otherwise tx_status, kept by commit, rollback and
	    // the callbacks, is returned.
	    return state != STATE_ACTIVE ? tx_status : getStatusValue(getCoordinator().get_status());
	} catch (OBJECT_NOT_EXIST e) {
	    return javax.transaction.Status.STATUS_NO_TRANSACTION;
	} catch (org.omg.CORBA.SystemException e) {
	    throw new SystemException(e.getMessage());
	}
    }

    /**
     * One servant per transaction; every JTA Synchronization registered here is called through it.
     */
    private SynchronizationServant syncServant = null;
    public synchronized void registerSynchronization (Synchronization synch)
	throws
	RollbackException,
	IllegalStateException,
	SystemException
    {
	// The first registration creates and exports the CORBA object and registers it with the
	// coordinator. Later ones only append to the servant's list.
	if (syncServant == null) {
	    syncServant = new SynchronizationServant
		(this, poa);
	    SynchronizationObject object = syncServant.getObject();
	    try {
		// Recorded before registering, so finalize unexports it even if registration throws.
		corba_objects.add(object);
		getCoordinator().register_synchronization(object);
	    } catch (OBJECT_NOT_EXIST e) {
		throw new IllegalStateException("no transaction");
	    } catch (Inactive e) {
		throw new IllegalStateException("transaction not active");
	    } catch (SynchronizationUnavailable e) {
		throw new SystemException("synchronization not supported");
	    } catch (TRANSACTION_ROLLEDBACK e) {
		RollbackException ex = new RollbackException(e.getMessage());
		ex.initCause(e);
		throw ex;
	    }
	} else {
	    // Later registrations are checked only through getStatus and are accepted in the active or
	    // marked-rollback state.
	    int tx_status = getStatus();
	    if (tx_status != javax.transaction.Status.STATUS_MARKED_ROLLBACK &&
		tx_status != javax.transaction.Status.STATUS_ACTIVE)
		throw new IllegalStateException("bad tx state for operation");
	}
	syncServant.addSynchronization(synch);
    }

    /**
     * CORBA-facing object exported through ExportedObject; both callbacks go straight to the
     * servant.
     */
    static final class SynchronizationObject
	extends ExportedObject
	implements org.omg.CosTransactions.Synchronization
    {
	SynchronizationObject(SynchronizationServant impl, POA poa)
	{
	    super(impl, poa);
	    this.sync = impl;
	}
	private SynchronizationServant sync;
	public void after_completion(Status arg0)
	{
	    sync.after_completion(arg0);
	}
	public void before_completion()
	{
	    sync.before_completion();
	}
    }
    
    static final class SynchronizationServant
	extends SynchronizationPOA
    {
	final TransactionImpl transaction;

	SynchronizationServant(TransactionImpl transaction, POA poa)
	{
	    this.transaction = transaction;
	    this.synchronizers = new ArrayList();
	    this.impl = null;
	    _poa = poa;
	}

	/**
	 * Created at most once per servant, so registration and after_completion refer to the same
	 * exported object.
	 */
	SynchronizationObject getObject()
	{
	    if (impl == null) {
		impl = new SynchronizationObject(this, _poa);
	    }
	    return impl;
	}

	void addSynchronization(Synchronization sync)
	{
	    synchronizers.add(sync);
	}

	/**
	 * The finally leaves the transaction done and removed from the manager even if
	 * after_completion0 throws, including its INTERNAL on a repeated call.
	 */
	public void after_completion(Status arg0)
	{
	    try {
		transaction.state = STATE_IN_AFTER_COMPLETION;
		after_completion0(arg0);
	    } finally {
		transaction.state = STATE_DONE;
		transaction.tx_status = javax.transaction.Status.STATUS_NO_TRANSACTION;
		transaction.manager.removeTransaction(transaction.getPropagationContextNoCheck());
	    }
	}

	public void after_completion0(Status arg0)
	{
	    // Recorded first, so each afterCompletion receives, and getStatus returns, the final
	    // outcome.
	    transaction.tx_status = getStatusValue(arg0);
	    // The list is nulled once after_completion has run, so a second call fails here with
	    // INTERNAL.
	    if (synchronizers == null) {
		throw new INTERNAL("after_completion called multiple times");
	    }
	    try {
		for (int i = 0; i < synchronizers.size(); i++) {
		    Synchronization a = (Synchronization)synchronizers.get(i);
		    try {
			// Each callback's exception is logged and skipped so the remaining synchronizations
			// still run.
			a.afterCompletion(transaction.tx_status);
		    } catch (Exception e) {
			log.error("exception in afterCompletion", e);
		    }
		}
	    } finally {
		// Unexporting and clearing the list happen even if a callback error escapes the loop.
		if (impl != null)
		    impl.unexport();
		synchronizers = null;
	    }
	}

	public void delist_dangling_resources()
	{
	    try {
		// TMSUCCESS while the status is still active; TMFAIL once a callback or setRollbackOnly
		// marked it for rollback.
		transaction.delistDanglingXAResources
		    (transaction.tx_status == javax.transaction.Status.STATUS_ACTIVE ? XAResource.TMSUCCESS
		     : XAResource.TMFAIL);
	    } catch (IllegalStateException e) {
		log.error("unable to delist dangling resources", e);
	    } catch (SystemException e) {
		log.error("unable to delist dangling resources", e);
	    }
	}

	public void before_completion()
	{
	    Throwable cause = null;
	    try {
		transaction.state = STATE_IN_BEFORE_COMPLETION;
		// Reset so the check below reflects only marks made during these callbacks.
		transaction.tx_status = javax.transaction.Status.STATUS_ACTIVE;
		cause = before_completion0();
	    } finally {
		// Dangling resources are delisted in the finally, whatever the callbacks did, before the
		// state moves past before_completion.
		delist_dangling_resources();
		transaction.state = STATE_AFTER_BEFORE_COMPLETION;
	    }
	    
	    // Raising INVALID_TRANSACTION tells the coordinator that before_completion failed; a
	    // throwing callback is attached as the cause.
	    if (transaction.tx_status == javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
		INVALID_TRANSACTION e = new INVALID_TRANSACTION
		    ("marked rollback in before_completion");
		if (cause != null)
		    e.initCause(cause);
		throw e;
	    }
	}

	public Throwable before_completion0()
	{
	    // The list is null only after after_completion0 has run.
	    if (synchronizers == null)
		throw new INTERNAL("before_completion called repeatedly");

	    // The manager's current context is saved, this transaction is made current for the
	    // callbacks, and the saved context is restored in the finally.
	    PropagationContext ctx = transaction.manager.getPropagationContext();
	    transaction.manager.setCurrentTransaction(transaction);
	    try {
		for (int i = 0; i < synchronizers.size(); i++) {
		    Synchronization a = (Synchronization)synchronizers.get(i);
		    try {
			a.beforeCompletion();
		    } catch (Throwable e) {
			log.debug("exception in beforeCompletion", e);
			transaction.tx_status = javax.transaction.Status.STATUS_MARKED_ROLLBACK;
			return e;
		    }
		}
		return null;
	    } finally {
		transaction.manager.setPropagationContext(ctx);
	    }
	}
	
	private ArrayList synchronizers;
	private POA _poa;
	private SynchronizationObject impl;
    }

    /**
     * CORBA objects exported for this transaction, the synchronization object and branch
     * resources, unexported in finalize.
     */
    List corba_objects = new ArrayList();
    protected void finalize()
	throws Throwable
    {
	super.finalize();
	for (int i = 0; i < corba_objects.size(); i++) {
	    ExportedObject o = (ExportedObject)corba_objects.get(i);
	    o.unexport();
	}
    }

    private ResourceManager getXAResourceManager(XAResource r, boolean create)
	throws SystemException
    {
	// Lookup order: first a manager already holding this exact resource, then one whose isSameRM
	// matches, and only then a new one when create is true.
	for (int i = 0; i < resourceManagers.size(); i++) {
	    ResourceManager rs = (ResourceManager)resourceManagers.get(i);
	    if (rs.hasResource(r)) {
		return rs;
	    }
	}
	for (int i = 0; i < resourceManagers.size(); i++) {
	    ResourceManager rs = (ResourceManager)resourceManagers.get(i);
	    if (rs.isSameRM(r)) {
		return rs;
	    }
	}
	if (create) {
	    ResourceManager rs;
	    // One-phase resources get a BranchAssociationSingle and all others a
	    // BranchAssociationPool; the new manager is kept for later lookups.
	    if (r instanceof com.obnefen.eas.api.jta.OnePhaseXAResource) {
		if (log.isDebugEnabled()) {
		    log.debug("resource "+r+"; is OnePhaseXAResource");
		}
		rs = new BranchAssociationSingle(this);
	    } else {
		if (log.isDebugEnabled()) {
		    log.debug("resource "+r+"; is TwoPhaseXAResource");
		}
		rs = new BranchAssociationPool(this);
	    }
	    resourceManagers.add(rs);
	    return rs;
	} else {
	    return null;
	}
    }
    
    
    public synchronized boolean enlistResource(XAResource arg0)
	throws
	RollbackException,
	IllegalStateException,
	SystemException
    {
	return enlistResource0(arg0);
    }

    public synchronized boolean enlistResource0(XAResource arg0)
	throws
	RollbackException,
	IllegalStateException,
	SystemException
    {
	if (log.isDebugEnabled()) {
	    log.debug("enlistResource " + arg0);
	}

	// Only a marked-rollback status is rejected here; other states are left to the
	// ResourceManager.
	if (getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK)
	    throw new RollbackException
		("transaction marked for roll-back");
	getXAResourceManager(arg0, true).enlistResource(arg0);
	return true;
    }

    public synchronized boolean delistResource(XAResource arg0, int arg1)
	throws
	IllegalStateException,
	SystemException
    {
	return delistResource0(arg0, arg1);
    }

    public synchronized boolean delistResource0(XAResource arg0, int arg1)
	throws
	IllegalStateException,
	SystemException
    {
	if (log.isDebugEnabled()) {
	    log.debug("delistResource "
		      + arg0
		      + " flag="
		      + (arg1 == XAResource.TMSUCCESS
			 ? "TMSUCCESS"
			 : arg1 == XAResource.TMSUSPEND
			 ? "TMSUSPEND"
			 : arg1 == XAResource.TMFAIL
			 ? "TMFAIL"
			 : "OTHER code="+arg1));
	}
	
	// Delisting is allowed only while active or marked rollback. Lookup passes create false, so an
	// unknown resource gives IllegalStateException.
	int status = getStatus();
	if (status == javax.transaction.Status.STATUS_ACTIVE
	    ||
	    status == javax.transaction.Status.STATUS_MARKED_ROLLBACK) {
	    ResourceManager rs = getXAResourceManager(arg0, false);
	    if (rs == null) {
		throw new IllegalStateException("no such resource");
	    } else {
		rs.delistResource(arg0, arg1);
		return true;
	    }
	} else {
	    throw new IllegalStateException("transaction is not active");
	}
    }

    /**
     * Used for log text; unknown values come out as a question mark followed by the number, for
     * example 42 gives "?42".
     */
    public static String statusName(int status)
    {
	switch (status) {
	case javax.transaction.Status.STATUS_ACTIVE:
	    return "active";
	case javax.transaction.Status.STATUS_COMMITTED:
	    return "committed";
	case javax.transaction.Status.STATUS_MARKED_ROLLBACK:
	    return "marked rollback";
	case javax.transaction.Status.STATUS_NO_TRANSACTION:
	    return "no transaction";
	case javax.transaction.Status.STATUS_COMMITTING:
	    return "comitting";
	case javax.transaction.Status.STATUS_PREPARED:
	    return "prepared";
	case javax.transaction.Status.STATUS_PREPARING:
	    return "preparing";
	case javax.transaction.Status.STATUS_ROLLEDBACK:
	    return "rolledback";
	case javax.transaction.Status.STATUS_ROLLING_BACK:
	    return "rolling back";
	case javax.transaction.Status.STATUS_UNKNOWN:
	    return "unknown";
	default:
	    return "?" + status;
	}
    }

    /**
     * Built once from getXid, qualifier 0, and registered with the coordinator on first use.
     */
    Branch mainBranch = null;
    Branch getMainBranch()
	throws SystemException
    {
	if (mainBranch == null) {
	    if (log.isDebugEnabled()) {
		log.debug("getting main branch for "+getXid());
	    }
	    mainBranch = new Branch(getXid());
	    registerBranch(mainBranch);
	}
	return mainBranch;
    }

    /**
     * Each call makes and registers a separate branch with the next qualifier from
     * getXidWithNewBranchQualifier.
     */
    Branch getNewBranch()
	throws SystemException
    {
        Xid xid = getXidWithNewBranchQualifier();

	Branch branch = new Branch(xid);
	registerBranch(branch);
	if (log.isDebugEnabled()) {
	    log.debug("getting new branch: "+xid, new Throwable("TRACE"));
	}
	return branch;
    }

    void registerBranch(Branch branch)
	throws IllegalStateException, SystemException
    {
	try {
	    Coordinator coord = getCoordinator();
	    Resource resource = branch.getObject(poa);
	    // Recorded before register_resource, so finalize unexports the resource even when
	    // registration throws.
	    corba_objects.add(resource);
	    coord.register_resource(resource);
	    return;
	} catch (OBJECT_NOT_EXIST e) {
	    throw new IllegalStateException("no transaction");
	} catch (TRANSACTION_ROLLEDBACK e) {
	    IllegalStateException ex = new IllegalStateException(e.getMessage());
	    ex.initCause(e);
	    throw ex;
	} catch (Inactive e) {
	    throw new IllegalStateException("transaction not active");
	} catch (org.omg.CORBA.SystemException e) {
	    throw new SystemException
		(e.toString());
	}
    }
}
