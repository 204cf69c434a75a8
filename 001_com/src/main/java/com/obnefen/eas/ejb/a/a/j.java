package com.obnefen.eas.ejb.a.a;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * A NEVER bean must be accessed outside a transaction context. When the
 * method invocation interceptor reaches this NEVER-container manager with a
 * caller transaction, a system exception is set on the invocation
 * (RemoteException for remote invocations, EJBException otherwise).
 */
public class j extends AbstractTxStrategy {

	private static final Category log;

	static {
		log = Category.getInstance(j.class.getName());
	}

	public j(a manager) {
		super(manager);
	}

	public void beforeInvocation(com.obnefen.eas.ejb.api.c invocation) {
		if (log.isDebugEnabled()) {
			log.debug("beforeInvocation begin");
		}

		Transaction callersTransaction = invocation.getCallersTransaction();

		// No new transaction is ever started for a NEVER bean, so the flag is cleared before
		// either outcome below.
		invocation.setIsNewTransaction(false);

		if (callersTransaction != null) {
			String message = "<ejb-name=" + invocation.getEjbComponent().getName() + ", impl-class="
					+ invocation.getEjbComponent().getImplementationClass().getName() + ">."
					+ invocation.getEjbOperation().getName() + " is deployed with " + "Newer transaction attribute: "
					+ " the method was invoked with a transaction";

			// Remote callers get a RemoteException and local callers an EJBException, matching the
			// exception type each client view declares.
			if (invocation.isRemoteInvocation())
				invocation.setSystemException(new RemoteException(message));
			else {
				invocation.setSystemException(new EJBException(message));
			}
			// Returning here skips transactionAssigned, so a rejected call never gets a
			// transaction recorded on the invocation.
			return;
		}

		transactionAssigned(invocation);

		if (log.isDebugEnabled()) {
			log.debug("beforeInvocation end");
		}
	}

	/**
	 * Nothing was suspended or started before the call, so there is nothing to undo afterwards.
	 */
	public void afterInvocation(com.obnefen.eas.ejb.api.c invocation) {
		if (log.isDebugEnabled()) {
			log.debug("afterInvocation begin");
		}

		if (log.isDebugEnabled())
			log.debug("afterInvocation end");
	}
}
