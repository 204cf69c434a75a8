package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import javax.transaction.Status;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Required: runs in the caller's transaction when it has an active one; otherwise begins a new
 * transaction, which is completed after the call as RequiresNew does.
 */
public class RequiredTxStrategy extends RequiresNewTxStrategy
{
    private final static Category log = Category.getInstance(RequiredTxStrategy.class.getName());

    public RequiredTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        Transaction tx = invocation.getCallersTransaction();
        int status = Status.STATUS_UNKNOWN;

        if (tx != null) {
            try {
                status = tx.getStatus();
            } catch (Exception ignore) {
            }
        }

        if (tx != null && status == Status.STATUS_ACTIVE) {
            if (log.isDebugEnabled()) log.debug("joining caller's transaction " + tx);
            invocation.setTransaction(tx);
            invocation.setIsNewTransaction(false);
            transactionAssigned(invocation);
            enlistComponentResources(tx, invocation);
        } else {
            super.beforeInvocation(invocation);
        }
    }

    /**
     * A transaction begun here is completed; the caller's transaction is left to the caller, and
     * only marked for rollback when the call failed with a system exception.
     */
    public void afterInvocation(c invocation)
    {
        if (invocation.isNewTransaction()) {
            super.afterInvocation(invocation);
            return;
        }

        Transaction tx = invocation.getTransaction();

        if (tx == null) {
            return;
        }
        delistComponentResources(tx, invocation, false);
        if (invocation.getSystemException() != null) {
            try {
                tx.setRollbackOnly();
            } catch (Exception e) {
                log.error("unable to set rollback only", e);
            }
        }
    }
}
