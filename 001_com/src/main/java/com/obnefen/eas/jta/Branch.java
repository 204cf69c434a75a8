package com.obnefen.eas.jta;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Category;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.ResourcePOA;
import org.omg.CosTransactions.Vote;
import org.omg.PortableServer.POA;

import com.obnefen.eas.api.jta.OnePhaseXAResource;
import com.obnefen.util.corba.ExportedObject;

/**
 * One branch (Xid) of a transaction, registered with the coordinator as a CosTransactions
 * Resource. The XA resources enlisted in it are started and ended under its Xid; at completion
 * the coordinator's calls go to the first of them, since all belong to one resource manager.
 * A one-phase resource has nothing to prepare: it commits when asked to prepare.
 */
final class Branch
    extends ResourcePOA
{
    static Category log = Category.getInstance(Branch.class.getName());

    private static final Integer ACTIVE = new Integer(0);
    private static final Integer SUSPENDED = new Integer(1);

    private final Xid xid;
    /** resources enlisted at any time, in order */
    private final ArrayList resources = new ArrayList(1);
    /** resources currently started or suspended, with their state */
    private final Map associated = new IdentityHashMap();
    private ResourceObject object;

    Branch(Xid xid)
    {
	this.xid = xid;
    }

    Xid getXid()
    {
	return xid;
    }

    Resource getObject(POA poa)
    {
	if (object == null)
	    object = new ResourceObject(this, poa);
	return object;
    }

    /**
     * Starts res on this branch: resumes it if it was suspended here, joins the branch if another
     * resource (or res before) already started it.
     */
    synchronized void enlist(XAResource res)
	throws XAException
    {
	Object state = associated.get(res);
	if (state == ACTIVE)
	    return;
	int flags;
	if (state == SUSPENDED)
	    flags = XAResource.TMRESUME;
	else if (resources.size() > 0)
	    flags = XAResource.TMJOIN;
	else
	    flags = XAResource.TMNOFLAGS;
	if (log.isDebugEnabled())
	    log.debug("start " + xid + " on " + res + " flags=" + flags);
	res.start(xid, flags);
	associated.put(res, ACTIVE);
	if (!containsResource(res))
	    resources.add(res);
    }

    synchronized void delist(XAResource res, int flags)
	throws XAException
    {
	if (log.isDebugEnabled())
	    log.debug("end " + xid + " on " + res + " flags=" + flags);
	try {
	    res.end(xid, flags);
	} finally {
	    if (flags == XAResource.TMSUSPEND)
		associated.put(res, SUSPENDED);
	    else
		associated.remove(res);
	}
    }

    private boolean containsResource(XAResource res)
    {
	for (int i = 0; i < resources.size(); i++) {
	    if (resources.get(i) == res)
		return true;
	}
	return false;
    }

    private synchronized XAResource getResource()
    {
	return resources.size() == 0 ? null : (XAResource)resources.get(0);
    }

    public Vote prepare()
	throws HeuristicMixed, HeuristicHazard
    {
	XAResource res = getResource();
	if (res == null)
	    return Vote.VoteReadOnly;
	try {
	    if (res instanceof OnePhaseXAResource) {
		res.commit(xid, true);
		return Vote.VoteReadOnly;
	    }
	    return res.prepare(xid) == XAResource.XA_RDONLY ? Vote.VoteReadOnly : Vote.VoteCommit;
	} catch (XAException e) {
	    log.warn("prepare of " + xid + " failed, code " + e.errorCode, e);
	    if (f.isRollbackException(e) || res instanceof OnePhaseXAResource)
		return Vote.VoteRollback;
	    switch (e.errorCode) {
	    case XAException.XA_HEURMIX:
		throw new HeuristicMixed();
	    case XAException.XA_HEURHAZ:
		throw new HeuristicHazard();
	    default:
		// the resource manager cannot vote for a commit
		return Vote.VoteRollback;
	    }
	}
    }

    public void rollback()
	throws HeuristicCommit, HeuristicMixed, HeuristicHazard
    {
	XAResource res = getResource();
	if (res == null)
	    return;
	try {
	    res.rollback(xid);
	} catch (XAException e) {
	    switch (e.errorCode) {
	    case XAException.XA_HEURCOM:
		throw new HeuristicCommit();
	    case XAException.XA_HEURMIX:
		throw new HeuristicMixed();
	    case XAException.XA_HEURHAZ:
		throw new HeuristicHazard();
	    case XAException.XAER_NOTA:
		// the branch is unknown to the resource manager: nothing to roll back
		return;
	    default:
		if (f.isRollbackException(e))
		    return;
		log.error("rollback of " + xid + " failed, code " + e.errorCode, e);
		throw new HeuristicHazard();
	    }
	}
    }

    public void commit()
	throws NotPrepared, HeuristicRollback, HeuristicMixed, HeuristicHazard
    {
	XAResource res = getResource();
	if (res == null || res instanceof OnePhaseXAResource)
	    return;
	try {
	    res.commit(xid, false);
	} catch (XAException e) {
	    switch (e.errorCode) {
	    case XAException.XA_HEURRB:
		throw new HeuristicRollback();
	    case XAException.XA_HEURMIX:
		throw new HeuristicMixed();
	    case XAException.XAER_PROTO:
		throw new NotPrepared();
	    default:
		if (f.isRollbackException(e))
		    throw new HeuristicRollback();
		log.error("commit of " + xid + " failed, code " + e.errorCode, e);
		throw new HeuristicHazard();
	    }
	}
    }

    public void commit_one_phase()
	throws HeuristicHazard
    {
	XAResource res = getResource();
	if (res == null)
	    return;
	try {
	    res.commit(xid, true);
	} catch (XAException e) {
	    if (f.isRollbackException(e) || e.errorCode == XAException.XA_HEURRB)
		throw new TRANSACTION_ROLLEDBACK("one-phase commit of " + xid + " rolled back");
	    log.error("one-phase commit of " + xid + " failed, code " + e.errorCode, e);
	    throw new HeuristicHazard();
	}
    }

    public void forget()
    {
	XAResource res = getResource();
	if (res == null)
	    return;
	try {
	    res.forget(xid);
	} catch (XAException e) {
	    log.warn("forget of " + xid + " failed, code " + e.errorCode, e);
	}
    }

    public String toString()
    {
	return "Branch " + xid;
    }

    /**
     * The CORBA Resource of a branch, exported to the coordinator on first use.
     */
    static final class ResourceObject
	extends ExportedObject
	implements Resource
    {
	private final Branch branch;

	ResourceObject(Branch branch, POA poa)
	{
	    super(branch, poa);
	    this.branch = branch;
	}

	public Vote prepare() throws HeuristicMixed, HeuristicHazard
	{
	    return branch.prepare();
	}

	public void rollback() throws HeuristicCommit, HeuristicMixed, HeuristicHazard
	{
	    branch.rollback();
	}

	public void commit() throws NotPrepared, HeuristicRollback, HeuristicMixed, HeuristicHazard
	{
	    branch.commit();
	}

	public void commit_one_phase() throws HeuristicHazard
	{
	    branch.commit_one_phase();
	}

	public void forget()
	{
	    branch.forget();
	}
    }
}
