package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Supports: runs in the caller's transaction if there is one, and without a transaction
 * otherwise. No transaction is ever begun or completed here.
 */
public class SupportsTxStrategy extends AbstractTxStrategy
{
    private final static Category log = Category.getInstance(SupportsTxStrategy.class.getName());

    public SupportsTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        Transaction tx = invocation.getCallersTransaction();

        invocation.setIsNewTransaction(false);
        if (tx != null) {
            if (log.isDebugEnabled()) log.debug("joining caller's transaction " + tx);
            invocation.setTransaction(tx);
            transactionAssigned(invocation);
            enlistComponentResources(tx, invocation);
        }
    }

    public void afterInvocation(c invocation)
    {
        Transaction tx = invocation.getTransaction();

        if (tx != null) {
            delistComponentResources(tx, invocation, false);
        }
    }
}
