/*
 * Runs a component call outside any transaction. A caller's transaction is saved on the invocation
 * and suspended before the call, then resumed afterwards. No transaction is begun, enlisted,
 * delisted or completed here. Failures are recorded on the invocation as RemoteException for
 * remote calls or EJBException otherwise, then logged, and they end the step.
 */
package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

public class NotSupportedTxStrategy extends AbstractTxStrategy
{
    private static final Category log = Category.getInstance(NotSupportedTxStrategy.class.getName());

    public NotSupportedTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("beforeInvocation begin");
        Transaction oldTx = invocation.getCallersTransaction();
        if (oldTx != null) {
            // The caller's transaction is saved before suspend is attempted, so it stays recorded
            // on the invocation even if the suspend then fails.
            invocation.setOldTransaction(oldTx);

            try {
                getTransactionManager().suspend();
            } catch (Exception e) {
                String msg = "NotSupportedTxStrategy.beforeInvocation failed to suspend current transaction";

                if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
                else invocation.setSystemException(new EJBException(msg, e));

                log.error(msg, e);
                return;
            }
        }

        // Make sure we do not need to do post-processing of the TX-context
        invocation.setIsNewTransaction(false);

        // This runs even when no transaction is involved, so controller.ensureSync is still called
        // for the invocation.
        transactionAssigned(invocation);

        if (log.isDebugEnabled()) log.debug("beforeInvocation end");
    }

    public void afterInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("afterInvocation begin");

        Transaction oldTx = invocation.getOldTransaction();
        try {
            // With no saved caller transaction there is nothing to resume, and the step ends
            // quietly.
            if (oldTx != null) {
                getTransactionManager().resume(oldTx);
            }
        } catch (Exception e) {
            String msg = "NotSupportedTxStrategy.afterInvocation failed to resume previous tx";

            if (invocation.isRemoteInvocation()) invocation.setSystemException(new RemoteException(msg, e));
            else invocation.setSystemException(new EJBException(msg, e));

            log.error(msg, e);
            return;
        }

        if (log.isDebugEnabled()) log.debug("afterInvocation end");
    }

}
