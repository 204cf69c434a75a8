package com.obnefen.eas.jta;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAResource;

/**
 * The XA resources of one resource manager taking part in a transaction, and the branches they
 * are associated with. BranchAssociationSingle keeps one branch for all of them,
 * BranchAssociationPool gives each resource a branch of its own.
 */
abstract class ResourceManager {

    abstract int resourceCount();

    abstract boolean hasResource(XAResource res);

    /**
     * Tells whether res belongs to the resource manager of the resources already held.
     */
    abstract boolean isSameRM(XAResource res) throws SystemException;

    abstract Branch getBranchAssociation(XAResource res, boolean create) throws SystemException;

    abstract void endBranchAssociation(XAResource res);

    abstract Branch getBranch() throws SystemException, IllegalStateException;

    abstract void branchEnded(Branch branch);

    abstract boolean enlistResource(XAResource res) throws RollbackException, IllegalStateException, SystemException;

    abstract boolean delistResource(XAResource res, int flags) throws SystemException, IllegalStateException;

    /**
     * Ends every resource still associated with a branch, with the given flags.
     */
    abstract void delistDanglingResources(int flags) throws IllegalStateException, SystemException;
}
