/*
 * Suspends the caller's transaction before a NOT-SUPPORTED bean method runs and resumes it
 * afterwards. beforeInvocation stores the suspended transaction on the invocation and
 * afterInvocation reads it back, so both must see the same invocation, in that order. Failures
 * become a system exception on the invocation: RemoteException for remote calls, EJBException
 * otherwise.
 */
package com.obnefen.eas.ejb.a.a;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Container manager for NOT-SUPPORTED beans. Before the invocation the
 * caller's transaction context, if any, is suspended; afterwards it is
 * resumed.
 */
public class k extends AbstractTxStrategy {

	private static final Category log;

	static {
		log = Category.getInstance(k.class.getName());
	}

	public k(a manager) {
		super(manager);
	}

	public void beforeInvocation(com.obnefen.eas.ejb.api.c invocation) {
		if (log.isDebugEnabled()) {
			log.debug("beforeInvocation begin");
		}

		Transaction transaction = invocation.getCallersTransaction();

		if (transaction != null) {
			try {
				getTransactionManager().suspend();
				// Stored only after suspend returns, so a transaction that failed to suspend is
				// never resumed later.
				invocation.setOldTransaction(transaction);
			} catch (Exception exce) {
				String errMsg = "Failed to suspend current transaction";

				if (invocation.isRemoteInvocation())
					invocation.setSystemException(new RemoteException(errMsg, exce));
				else {
					invocation.setSystemException(new EJBException(errMsg, exce));
				}
			}

		}

		invocation.setIsNewTransaction(false);

		transactionAssigned(invocation);

		if (log.isDebugEnabled()) {
			log.debug("beforeInvocation end");
		}
	}

	public void afterInvocation(com.obnefen.eas.ejb.api.c invocation) {
		if (log.isDebugEnabled()) {
			log.debug("afterInvocation begin");
		}

		Transaction transaction = invocation.getOldTransaction();

		// Null when the caller had no transaction or suspend threw, leaving nothing to resume.
		if (transaction != null) {
			try {
				getTransactionManager().resume(transaction);
			} catch (Exception exce) {
				String errMsg = "Failed to resume suspended transaction";

				if (invocation.isRemoteInvocation())
					invocation.setSystemException(new RemoteException(errMsg, exce));
				else {
					invocation.setSystemException(new EJBException(errMsg, exce));
				}
			}

		}

		if (log.isDebugEnabled())
			log.debug("afterInvocation end");
	}
}
