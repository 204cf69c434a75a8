/*
 * Runs each component call in a transaction of its own. Before the call, an active caller
 * transaction is suspended and saved. A new transaction is then begun, stored on the invocation
 * with the new-transaction flag, passed to the controller and enlisted. After the call its
 * resources are delisted and the controller prepares completion. The transaction is then
 * committed, or rolled back if marked rollback-only, and the saved caller transaction is resumed.
 * Failures are recorded as RemoteException for remote calls or EJBException otherwise, logged, and
 * end the step.
 */
package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.transaction.Status;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

public class RequiresNewTxStrategy extends AbstractTxStrategy
{
    private static final Category log = Category.getInstance(RequiresNewTxStrategy.class.getName());

    public RequiresNewTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("beforeInvocation begin");

        /* Get the old transaction (if one exists) */
        Transaction oldTx = invocation.getCallersTransaction();

        // STATUS_UNKNOWN is kept when there is no caller transaction or its status cannot be read,
        // and it fails the ACTIVE test below, so that transaction is neither suspended nor saved.
        int oldTxStatus = Status.STATUS_UNKNOWN;
        if (oldTx != null) {
            try {
                oldTxStatus = oldTx.getStatus();
            } catch (Exception ignore) {
            }
        }

        // A caller transaction in any other state, such as marked rollback-only, is not suspended,
        // and the new transaction is begun without detaching it.
        if (oldTx != null && oldTxStatus == Status.STATUS_ACTIVE) {
            try {

                /* Suspend active transaction if one was active when invocation started */
                getTransactionManager().suspend();

                /* Save transaction so it can be resumed afterwards */
                invocation.setOldTransaction(oldTx);

            } catch (Exception e) {
                String msg = "RequiresNewTxStrategy.beforeInvocation failed to suspend current transaction";

                if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
                else invocation.setSystemException(new EJBException(msg, e));

                log.error(msg, e);
                return;
            }
        }

        /* Begin a new transaction */
        try {

            // All four steps share one catch, so a failed enlistment is reported as failing to
            // create the transaction even though it has already begun and been set on the
            // invocation.
            Transaction transaction = newTransaction();
            invocation.setTransaction(transaction);
            invocation.setIsNewTransaction(true);

            transactionAssigned(invocation);

            enlistComponentResources(transaction, invocation);
        } catch (Exception e) {
            String msg = "RequiresNewTxStrategy.beforeInvocation failed to create new transaction";

            if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
            else invocation.setSystemException(new EJBException(msg, e));

            log.error(msg, e);
            return;
        }

        if (log.isDebugEnabled()) log.debug("RequiresNewTxStrategy.beforeInvocation end");
    }

    /**
     * Commits (or, if it is marked for rollback, rolls back) the transaction begun in
     * beforeInvocation, then resumes the caller's transaction if one was suspended.
     */
    public void afterInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("afterInvocation begin");
        /*
         * The transaction begun in beforeInvocation.
         */
        Transaction tx = invocation.getTransaction();

        delistComponentResources(tx, invocation, false);

        int status = -1;
        try {
            // A RuntimeException from the controller's preparation is recorded but does not stop
            // completion. The transaction is set rollback-only, so the status check below normally
            // chooses rollback.
            beforeCommitOrRollback(tx);
        } catch (RuntimeException rte) {
            String msg = "afterInvocation failed to prepare commit or rollback";
            if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, rte));
            else invocation.setSystemException(new EJBException(msg, rte));

            log.error(msg, rte);

            try {
                /*
                 * Set the transaction to rollback only - if possible.
                 */
                tx.setRollbackOnly();
            } catch (Exception e) {
                log.error("unable to set rollback only", e);
            }
        }

        try {
            status = tx.getStatus();
        } catch (Exception e) {
            String msg = "RequiresNewTxStrategy.afterInvocation failed to get transaction status";
            // A null tx reaches this point as a NullPointerException from getStatus, which is
            // caught here and reported with this note.
            if (tx == null) msg += "(tx is null)";
            log.error(msg, e);

            if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
            else invocation.setSystemException(new EJBException(msg, e));

            return;
        }

        // Now go ahead and commit (or rollback)
        if (status != Status.STATUS_MARKED_ROLLBACK) {
            // Only STATUS_MARKED_ROLLBACK selects rollback, and every other status read above,
            // including STATUS_ACTIVE, goes to commit.
            try {
                tx.commit();
            } catch (Exception e) {
                String msg = "RequiresNewTxStrategy.afterInvocation failed to commit transaction";
                if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
                else invocation.setSystemException(new EJBException(msg, e));
                log.error(msg, e);
                // Returning here skips the resume below, so after a failed commit or rollback the
                // caller's transaction stays suspended.
                return;
            }
        }
        else {
            try {
                tx.rollback();
            } catch (Exception e) {
                String msg = "RequiresNewTxStrategy.afterInvocation failed to rollback transaction";
                if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
                else invocation.setSystemException(new EJBException(msg, e));
                log.error(msg, e);
                return;
            }
        }

        /* Resume any old transaction (if one was active) */
        Transaction oldTx = invocation.getOldTransaction();
        // Within this class, oldTx is set only when beforeInvocation suspended an active caller
        // transaction, so an inactive or absent one is not resumed here.
        if (oldTx != null) {
            try {

                getTransactionManager().resume(oldTx);

            } catch (Exception e) {
                String msg = "RequiresNewTxStrategy.afterInvocation failed to resume suspended transactions";

                if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
                else invocation.setSystemException(new EJBException(msg, e));

                log.error(msg, e);
                return;
            }
        }

        if (log.isDebugEnabled()) log.debug("afterInvocation end");
    }

}
