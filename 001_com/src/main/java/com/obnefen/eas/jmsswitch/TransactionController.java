package com.obnefen.eas.jmsswitch;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Brackets one dispatch of messages to a message-driven bean. With a transaction manager the
 * dispatch runs in a transaction of its own; a transacted session is committed or rolled back with
 * it, so the messages are acknowledged only when the bean's work commits.
 */
public class TransactionController
{
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(TransactionController.class);

	protected TransactionManager transactionManager;

	/**
	 * @param transactionManager null for beans that manage their own transactions
	 */
	public TransactionController(TransactionManager transactionManager)
	{
		this.transactionManager = transactionManager;
	}

	public void beginTransaction(Session session) throws Exception
	{
		if (this.transactionManager != null)
		{
			this.transactionManager.begin();
		}
	}

	/**
	 * A transaction the bean marked for rollback is rolled back instead. When the transaction
	 * commit fails, the session is rolled back so the messages come again.
	 */
	public void commitTransaction(Session session) throws Exception
	{
		if (this.transactionManager != null)
		{
			if (this.transactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
			{
				if (log.isDebugEnabled())
				{
					log.debug("transaction marked for rollback");
				}
				rollbackTransaction(session);
				return;
			}
			try
			{
				this.transactionManager.commit();
			}
			catch (Exception ex)
			{
				rollbackSession(session);
				throw ex;
			}
		}
		if (session.getTransacted())
		{
			session.commit();
		}
	}

	public void rollbackTransaction(Session session) throws Exception
	{
		try
		{
			if (this.transactionManager != null && this.transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION)
			{
				this.transactionManager.rollback();
			}
		}
		finally
		{
			rollbackSession(session);
		}
	}

	protected void rollbackSession(Session session) throws JMSException
	{
		if (session.getTransacted())
		{
			session.rollback();
		}
	}
}
