/*
 * Requires a component call to arrive inside a caller's transaction. If there is one, the
 * invocation adopts it, the controller is told, and the instance's resources are enlisted. If
 * there is none, a transaction-required exception is recorded on the invocation instead of being
 * thrown. After the call the resources are delisted from the invocation's transaction, which is
 * never suspended, committed or rolled back here.
 */
package com.obnefen.eas.ejb.a.a;

import com.obnefen.eas.ejb.api.c;

import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.Transaction;
import javax.transaction.TransactionRequiredException;

import org.apache.log4j.Category;

public class MandatoryTxStrategy extends AbstractTxStrategy
{
    private static final Category log = Category.getInstance(MandatoryTxStrategy.class.getName());

    public MandatoryTxStrategy(a controller)
    {
        super(controller);
    }

    public void beforeInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("beforeInvocation begin");

        Transaction tx = invocation.getCallersTransaction();
        // The flag is set before the null check, so both paths mark the call as not owning its
        // transaction.
        invocation.setIsNewTransaction(false);

        if (tx == null ) {

            String msg = invocation.getEjbComponent().getName()+ "." +
            invocation.getEjbOperation().getName()+
            " is deployed with Mandatory transaction attribute: "+
            ""+
            " the method was invoked without a transaction";

            // Remote calls get TransactionRequiredException and local calls get
            // TransactionRequiredLocalException.
            if ( invocation.isRemoteInvocation() ) invocation.setSystemException( new TransactionRequiredException( msg ) );
            else invocation.setSystemException( new TransactionRequiredLocalException( msg ) );
            return;

        }else{
            invocation.setTransaction( tx );
            transactionAssigned(invocation);
            enlistComponentResources(tx, invocation);

        }

        if (log.isDebugEnabled()) log.debug("beforeInvocation end");
    }

    public void afterInvocation(c invocation)
    {
        if (log.isDebugEnabled()) log.debug("afterInvocation begin");

        delistComponentResources(invocation.getTransaction(), invocation, false);

        if (log.isDebugEnabled()) log.debug("afterInvocation end");

    }

}
