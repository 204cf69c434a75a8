/*
 * Base class for the transaction strategies. It keeps the controller passed to the constructor and
 * gives subclasses helpers that reach the component transaction manager through
 * controller.getMOP(), begin a transaction, notify the controller, and enlist or delist an
 * invocation's resources by its instance key. Subclasses supply beforeInvocation and
 * afterInvocation around a component call.
 */
package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.c;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

abstract public class AbstractTxStrategy implements com.obnefen.eas.ejb.api.l
{
    protected a controller;

    public AbstractTxStrategy(a controller)
    {
        this.controller = controller;
    }

    protected com.obnefen.eas.api.service.a getTransactionManager()
    {
        // The manager is fetched through the controller on every call rather than cached in a
        // field.
        return controller.getMOP().getComponentTransactionManager();
    }

    protected MOP getMOP()
    {
        return controller.getMOP();
    }

    /**
     * Begins a transaction and returns whatever the manager reports as its current transaction
     * right afterwards.
     */
    protected Transaction newTransaction() throws SystemException, NotSupportedException
    {
        getTransactionManager().begin();
        return getTransactionManager().getTransaction();
    }

    protected void transactionAssigned(c invocation)
    {
        // Each subclass calls this from beforeInvocation once it has settled the invocation's
        // transaction, and not on the paths that fail early.
        controller.ensureSync(invocation);
    }

    protected void beforeCommitOrRollback(Transaction tx)
    {
        controller.beforeCommitOrRollback(tx);
    }

    protected void enlistComponentResources(Transaction tx, c invocation)
    {
        getTransactionManager().enlistComponentResources(invocation.getInstanceKey(), tx);
    }

    protected void delistComponentResources(Transaction tx, c invocation, boolean force)
    {
        // force is passed through unchanged, and every caller in these strategies passes false.
        getTransactionManager().delistComponentResources(invocation.getInstanceKey(), tx, force);
    }
}
