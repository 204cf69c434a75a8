/*
 * Describes the container's ejbTimeout callback as a local operation that always runs in a new
 * transaction. invoke passes the Timer argument to the bean's ejbTimeout and reports through the
 * invocation result whether the transaction can still commit; any exception becomes a user
 * exception.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.transaction.Status;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

public class EjbTimeoutOperation extends l
{
	
	public static final String SELECTOR = "ejbTimeout(javax.ejb.Timer)".intern();
	
	
	private final static Category log = Category.getInstance(EjbTimeoutOperation.class);
	
	
	
	public EjbTimeoutOperation()
	{
		setSelector(SELECTOR);
		setName("ejbTimeout");
		setTransactionAttribute(EjbOperation.TX_ATTR_REQUIRES_NEW);
		// super is called directly because this class's own setRemoteOperation ignores its
		// argument, so the operation stays local.
		super.setRemoteOperation(false);
	}
	
	public boolean isEjbTimeoutOperation()
	{
		return true;
	}
	
	
	public void setRemoteOperation(boolean b)
	{
		// ignore
	}
	
	
	public void invoke(com.obnefen.eas.ejb.api.c inv)
	{
		TimedObject to = (TimedObject) inv.getInstance();
		
		try
		{
			if (log.isDebugEnabled())
				log.debug("invoke - timedObject=" + to);
			to.ejbTimeout((Timer) inv.getArguments()[0]);
			
			// Return whether the underlying transaction is still able
			// to commit.
			Transaction tx = inv.getTransaction();
			if (tx != null)
			{
				int status = tx.getStatus();
				// FALSE when the transaction is marked for rollback, rolling back or rolled back;
				// TRUE for any other status, and also when no transaction is bound.
				if (status == Status.STATUS_MARKED_ROLLBACK || status == Status.STATUS_ROLLING_BACK || status == Status.STATUS_ROLLEDBACK)
					inv.setResult(Boolean.FALSE);
				else
					inv.setResult(Boolean.TRUE);			
			}
			else
				inv.setResult(Boolean.TRUE);			
		}
		catch (Exception e)
		{
			inv.setUserException(e);
		}
	}
}
