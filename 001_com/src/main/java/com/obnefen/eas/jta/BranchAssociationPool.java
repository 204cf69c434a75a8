/*
 * Maps each enlisted XAResource, by reference identity, to a Branch of its own and recycles
 * branches whose association has ended, so later enlistments reuse them before asking the
 * transaction for a new one. enlistResource looks up or creates the association and calls
 * Branch.enlist. delistResource calls Branch.delist, and when the flags carry TMSUCCESS or TMFAIL
 * it drops the mapping and parks the branch in endedBranches. XAExceptions are translated by
 * f.translateException into SystemException, RollbackException or IllegalStateException. Rollback
 * cases also mark the transaction rollback-only. anyResource is the most recently associated
 * resource and is what isSameRM compares against.
 */
package com.obnefen.eas.jta;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.apache.log4j.Category;

class BranchAssociationPool extends ResourceManager {

    TransactionImpl transaction;
    XAResource anyResource;
    /**
     * IdentityHashMap compares keys with ==, so two resources that are equals() still get separate
     * branches.
     */
    Map resourceMap = new IdentityHashMap();
    boolean resourceRegistered;

    BranchAssociationPool(TransactionImpl trans) {
        this.transaction = trans;
    }

    int resourceCount() {
        return resourceMap.size();
    }

    boolean hasResource(XAResource res) {
        return resourceMap.containsKey(res);
    }

    /**
     * Returns false until some resource has been associated; an XAException from the resource
     * becomes a SystemException carrying only its text.
     */
    boolean isSameRM(XAResource res2) throws SystemException {
        if (anyResource == null)
            return false;
        try {
            boolean same = anyResource.isSameRM(res2);
            if (same == false) {
                if (log.isDebugEnabled()) {
                    log.debug("NOT SAME resource manager: res1=" + anyResource + "; res2=" + res2);
                }
            }
            return same;
        } catch (XAException xae) {
            throw new SystemException(xae.toString());
        }
    }

    /**
     * With create false this is a pure lookup that returns null for an unknown resource; with
     * create true a missing entry gets a branch from getBranch, and res becomes anyResource.
     */
    Branch getBranchAssociation(XAResource res, boolean create) throws SystemException {
        Branch ba = (Branch) resourceMap.get(res);
        if (ba == null && create) {
            ba = getBranch();
            resourceMap.put(res, ba);
            this.anyResource = res;
        }
        return ba;
    }

    /**
     * Throws IllegalStateException when res has no entry, for example when the same resource is
     * ended a second time.
     */
    void endBranchAssociation(XAResource res) {
        Branch ba =
                (Branch) resourceMap.remove(res);
        if (ba == null) {
            throw new IllegalStateException("no branch association for " + res);
        }
        branchEnded(ba);
    }
    /**
     * Stack of ended branches; getBranch takes from the end, so reuse is last-in first-out.
     */
    ArrayList endedBranches = new ArrayList(1);
    /**
     * the log4j logging category
     */
    private static Category log = Category.getInstance(BranchAssociationPool.class);

    /**
     * Example: if branches A then B end, the next calls return B, then A, and only after that fall
     * back to transaction.getNewBranch.
     */
    Branch getBranch() throws SystemException, IllegalStateException {
        // allow branches to be reused.
        if (endedBranches.size() != 0) {
            return (Branch) endedBranches.remove(endedBranches.size() - 1);
        }
        return transaction.getNewBranch();
    }

    void branchEnded(Branch branch) {
        endedBranches.add(branch);
    }

    boolean enlistResource(XAResource res) throws RollbackException, IllegalStateException, SystemException {
        if (log.isDebugEnabled()) {
            log.debug("enlisting " + res);
        }
        Branch ba = getBranchAssociation(res, true);
        try {
            ba.enlist(res);
        } catch (XAException xae) {
            Exception except = f.translateException(xae);
            if (except instanceof SystemException) {
                throw (SystemException) except;
            }
            if (except instanceof RollbackException) {
                // The transaction is made rollback-only before the exception is rethrown, so it
                // can no longer commit.
                transaction.setRollbackOnly();
                throw (RollbackException) except;
            }
            // Any other translated failure is wrapped, with the translated exception kept as its
            // cause.
            IllegalStateException ex = new IllegalStateException(except.toString());
            ex.initCause(except);
            throw ex;
        }
        if (log.isDebugEnabled()) {
            log.debug("enlisting " + res + " => succes");
        }
        return true;
    }

    boolean delistResource(XAResource res, int flags) throws SystemException, IllegalStateException {
        if (log.isDebugEnabled()) {
            log.debug("delisting " + res);
        }
        Branch ba = getBranchAssociation(res, false);
        if (ba == null) {
            throw new IllegalStateException("wrongfully delisting a resource which is unknown to the transaction.");
        }
        try {
            ba.delist(res, flags);
        } catch (XAException xae) {
            log.error("exception during delist", xae);
            // A failure from setRollbackOnly is swallowed so that the translated delist error is
            // the one that propagates.
            if (f.isRollbackException(xae)) {
                try {
                    transaction.setRollbackOnly();
                } catch (Exception ex) {
                    // ignore this. 
                }
            }

            Exception except = f.translateException(xae);
            if (except instanceof SystemException) {
                throw (SystemException) except;
            }
            if (except instanceof IllegalStateException) {
                throw (IllegalStateException) except;
            }
            throw new IllegalStateException("unexpected exception " + xae);
        } finally {
            // Runs even when delist threw: TMSUCCESS or TMFAIL ends the association. Other flags,
            // such as TMSUSPEND, keep the mapping, so a later enlist of the same resource gets the
            // same branch back.
            if ((flags & XAResource.TMSUCCESS) != 0 || (flags & XAResource.TMFAIL) != 0) {
                endBranchAssociation(res);
            }

        }
        if (log.isDebugEnabled()) {
            log.debug("delisting " + res + " => succes");
        }
        return true;
    }

    void delistDanglingResources(int flags) throws IllegalStateException, SystemException {
        if (resourceMap.size() == 0) return;
        // The keys are copied first because delisting with ending flags removes entries from
        // resourceMap, which would break an iteration over the live keySet.
        XAResource res[] =
                new XAResource[resourceMap.size()];
        resourceMap.keySet().toArray(res);
        for (int i = 0; i < res.length; i++) {
            delistResource(res[i], flags);
        }
    }
}
