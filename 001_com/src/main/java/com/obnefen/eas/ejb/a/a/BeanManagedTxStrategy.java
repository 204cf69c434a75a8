/*
 * Wraps a component call whose bean manages its own transactions. Before the call, the caller's
 * transaction is suspended and parked on the invocation. Any transaction the invocation already
 * holds is resumed, and the instance's resources are enlisted in it. After the call, whatever
 * transaction is then current is delisted and suspended, and the parked caller transaction is
 * resumed. Failures are never thrown. Each one is recorded on the invocation with
 * setSystemException and logged, and most end the step early.
 */
package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

public class BeanManagedTxStrategy extends AbstractTxStrategy
{
    private static final Category log = Category.getInstance(BeanManagedTxStrategy.class.getName());

    public BeanManagedTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("beforeInvocation begin, tx=" + invocation.getTransaction());

        /*
         * Suspend the caller's transaction if one exists.
         */
        Transaction oldTx = invocation.getCallersTransaction();
        if (oldTx != null) {
            try {

                if (log.isDebugEnabled()) log.debug("Suspending caller's transaction");
                getTransactionManager().suspend();
                // The caller's transaction is recorded only after suspend succeeds, so a failed
                // suspend leaves nothing for afterInvocation to resume.
                invocation.setOldTransaction(oldTx);

            } catch (Exception e) {

                String msg = "BeanManagedTxStrategy.beforeInvocation failed to suspend current transaction";
                invocation.setSystemException(new RemoteException(msg + ": " + e.getMessage()));
                log.error(msg, e);
                return;
            }
        }

        /*
         * Resume user defined transaction (if one exists).
         */
        Transaction tx = invocation.getTransaction();
        if (tx != null) {
            try {

                if (log.isDebugEnabled()) log.debug("Resuming saved user-transaction = " + tx);
                // The invocation's own transaction is resumed before enlisting, because enlistment
                // targets that transaction.
                getTransactionManager().resume(tx);

                enlistComponentResources(tx, invocation);

            } catch (Exception e) {

                String msg = "BeanManagedTxStrategy.beforeInvocation failed to resume saved UserTransaction";
                invocation.setSystemException(new RemoteException(msg + ": " + e.getMessage()));
                log.error(msg, e);
                return;
            }
        }

        // This strategy never begins a transaction, so the call is not flagged as owning one.
        invocation.setIsNewTransaction(false);

        transactionAssigned(invocation);

        if (log.isDebugEnabled()) log.debug("beforeInvocation end");
    }

    /**
     * Suspends the current transaction (e.g. a user transaction), if any,
     * and then resumes the caller's transaction.
     */
    public void afterInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("afterInvocation begin");

        Transaction tx = null;

        // Get current TX object
        try {

            // The transaction is read from the manager rather than from the invocation, so it
            // reflects whatever is current after the call.
            tx = getTransactionManager().getTransaction();

        } catch (Exception e) {

            String msg = "BeanManagedTxStrategy.afterInvocation failed to get current transaction";

            // Only this failure picks the exception by call kind. The other failures in this class
            // always record a RemoteException.
            if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
            else invocation.setSystemException(new EJBException(msg, e));

            // This failure does not return. tx stays null, the delist and suspend block is
            // skipped, and the caller's transaction is still resumed.
            log.error(msg, e);
        }

        // Suspend current UserTx if it exists
        if (tx != null) {
            try {

                // A failure in delisting or in suspend returns before the caller's transaction is
                // resumed.
                delistComponentResources(tx, invocation, false);

                if (log.isDebugEnabled()) log.debug("Suspending usertransaction = " + tx);

                getTransactionManager().suspend();

            } catch (Exception e) {

                String msg = "BeanManagedTxStrategy.afterInvocation failed to suspend current transaction";
                invocation.setSystemException(new RemoteException(msg + ": " + e.getMessage()));
                log.error(msg, e);
                return;
            }
        }

        // Resume any suspended old transaction
        Transaction oldTx = invocation.getOldTransaction();
        // Within this class, oldTx is recorded only after beforeInvocation has suspended a caller
        // transaction, so a call that arrived without one resumes nothing.
        if (oldTx != null) {
            try {

                if (log.isDebugEnabled()) log.debug("Resuming caller's transaction");
                getTransactionManager().resume(oldTx);

            } catch (Exception e) {

                String msg = "BeanManagedTxStrategy.afterInvocation failed to resume suspended transactions";
                invocation.setSystemException(new RemoteException(msg + ": " + e.getMessage()));
                log.error(msg, e);
                return;
            }
        }

        if (log.isDebugEnabled()) log.debug("afterInvocation end");
    }

}
