/*
 * Pools JMSServerSession objects for a JMS ConnectionConsumer. getServerSession pops an idle one
 * or builds a new one, and each session calls release when its delivery ends, which keeps it for
 * reuse up to MAX_POOL_SIZE or else closes its JMS session. The sessionPool list is the shared
 * state, guarded by synchronizing on the list itself. The pool also supplies its sessions with the
 * thread pool, component transaction manager, EJB id and invocation block factory they dispatch
 * with, and all of them share one ConnectionWrapper.
 */
package com.obnefen.eas.jmsswitch;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.util.i;

import java.util.ArrayList;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;

public class JMSServerSessionPool implements ServerSessionPool
{
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(JMSServerSessionPool.class);

	com.obnefen.eas.api.comm.d ejbid;

	bFactory invBlockFactory;

	i threadPool;

	com.obnefen.eas.api.service.a compTx;

	TransactionController controller;

	ConnectionConsumer connectionConsumer;

	/**
	 * Static and not final, so a change affects every pool; it caps only idle sessions kept for
	 * reuse, not how many exist at once.
	 */
	static int MAX_POOL_SIZE = 10;
	ArrayList sessionPool;

	ConnectionWrapper connection;

	public JMSServerSessionPool(com.obnefen.eas.api.comm.d implementationID, bFactory invocationBlockFactory,
					i threadPool, com.obnefen.eas.api.service.a componentTransactionManager,
					ConnectionWrapper connection, TransactionController controller)
				throws JMSException
	{
		super();
		this.ejbid = implementationID;
		this.invBlockFactory = invocationBlockFactory;
		this.threadPool = threadPool;
		this.connection = connection;
		this.controller = controller;
		this.compTx = componentTransactionManager;
		// JMS errors reported asynchronously on the connection are only logged.
		this.connection.setExceptionListener(new ConnectionExceptionListener());
		this.sessionPool = new ArrayList();
	}

	class ConnectionExceptionListener implements javax.jms.ExceptionListener
	{
		public void onException(JMSException exception)
		{
			log.error("JMS Exception Notification: " + exception.getMessage(), exception);
		}
	} // ConnectionExceptionListener

	protected void setConnectionConsumer(ConnectionConsumer cc)
	{
		this.connectionConsumer = cc;
	}

	protected void close()
	{
		if (log.isDebugEnabled())
		{
			log.debug("close");
		}
		try
		{
			this.connection.close();
		}
		catch (Exception e)
		{
			log.warn("Got exception while closing JMS Connection: " + e.getMessage());
		}
	}

	Session createSession() throws JMSException
	{
		return this.connection.createSession();
	}

	protected i getThreadPool()
	{
		return threadPool;
	}

	protected com.obnefen.eas.api.service.a getComponentTransactionManager()
	{
		return compTx;
	}

	protected com.obnefen.eas.api.comm.d getEjbID()
	{
		return ejbid;
	}

	protected bFactory getInvocationBlockFactory()
	{
		return invBlockFactory;
	}

	public ServerSession getServerSession() throws JMSException
	{
		if (log.isDebugEnabled())
		{
			log.debug("getServerSession");
		}
		synchronized (sessionPool)
		{
			// Sessions are taken from the end of the list, so the most recently released one is
			// reused first.
			int size = sessionPool.size();
			if (size != 0)
			{
				// pop from pool
				return (ServerSession) sessionPool.remove(size - 1);
			}
		}
		// Creation happens outside the lock, so concurrent callers facing an empty pool each build
		// their own session.
		return new JMSServerSession(this, this.connection, this.controller);
	}

	void release(JMSServerSession session)
	{
		synchronized (sessionPool)
		{
			// With MAX_POOL_SIZE at 10 and ten idle sessions held, an eleventh release skips the
			// list and closes that session's JMS session instead.
			if (sessionPool.size() < MAX_POOL_SIZE)
			{
				sessionPool.add(session);
				return;
			}
		}
		// pool full; close the session
		try
		{
			session.getSession().close();
		}
		catch (Exception e)
		{
			log.error("cannot close JMS Session", e);
		}
	}
}
