/*
 * Runs message-driven deliveries for one pooled JMS session. The constructor obtains the session
 * through a SessionCreationBlock invocation, and start hands a DispatchCommand to the pool's
 * thread pool. The command's handleInvocation begins a transaction on the session, registers
 * itself as the session's MessageListener and calls run so pending messages reach onMessage. It
 * then commits or rolls back and returns this object to the owning JMSServerSessionPool. onMessage
 * forwards each message through a fresh invocation block built from the pool's EJB id and the
 * onMessage selector.
 */
package com.obnefen.eas.jmsswitch;

import com.obnefen.util.h;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class JMSServerSession implements ServerSession
{
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(JMSServerSession.class);
	/**
	 * Shared empty argument array passed to invoke by both the session-creation block and
	 * DispatchCommand.
	 */
	static Object NO_ARGS[] = new Object[0];

	protected Session session;
	protected JMSServerSessionPool serverSessionPool;
	protected ConnectionWrapper connection;
	protected TransactionController controller;

	/**
	 * Per-instance key handed to the SessionCreationBlock and to every DispatchCommand, so all
	 * invocations made for this server session carry the same key object.
	 */
	final Object serverSessionInstanceKey = new Object();

	/**
	 * Selector passed with the pool's EJB id to createInvocationBlock, naming
	 * onMessage(javax.jms.Message) as the target of each delivered message.
	 */
	protected static final String ON_MESSAGE_SELECTOR = "onMessage(javax.jms.Message)".intern();


	public JMSServerSession(JMSServerSessionPool serverSessionPool, ConnectionWrapper connection, TransactionController controller)
			throws JMSException
	{
		super();
		this.serverSessionPool = serverSessionPool;
		this.connection = connection;
		this.controller = controller;

		class SessionCreationBlock extends com.obnefen.eas.api.comm.AbstractInvocation
		{
			SessionCreationBlock(Object k)
			{
				super(k);
			}


			protected Object handleInvocation(Object key, Object[] args)
			{
				try
				{
					return connection.createSession();
				}
				catch (JMSException ex)
				{
					// The JMSException is kept as the user exception and null is returned, so the
					// constructor can fetch it through getUserException.
					this.userException = ex;
					return null;
				}
			}

			public com.obnefen.eas.api.service.a getComponentTransactionManager()
			{
				return serverSessionPool.getComponentTransactionManager();
			}
		}

		com.obnefen.eas.api.comm.b ib = new SessionCreationBlock(serverSessionInstanceKey);
		// Any failure, including the JMSException rethrown from the user exception, lands in the
		// catch below, so the caller sees a new JMSException with only the generic message while
		// the cause goes to the log.
		try
		{
			this.session = (Session) ib.invoke(JMSServerSession.NO_ARGS);
			if (ib.failed())
			{
				Throwable ex = ib.getUserException();
				if ((ex != null) && (ex instanceof JMSException))
				{
					throw (JMSException) ex;
				}
				throw new JMSException("cannot allocate session");
			}

		}
		catch (Throwable ex)
		{
			log.error("cannot allocate session", ex);
			throw new JMSException("cannot allocate session");
		}
		finally
		{
			// Runs on success and on every failure path, so the invocation block is always told
			// the return value has been handled.
			ib.finishedMarshallingReturnValue();
		}
	} // JMSServerSession

	public Session getSession() throws JMSException
	{
		// The stored session is passed back to the connection wrapper, which resolves the Session
		// actually used; handleInvocation goes through this method rather than the field.
		return this.connection.getSession(this.session);
	}

	public void start() throws JMSException
	{
		if (log.isDebugEnabled())
		{
			log.debug("start() -- dispatching to threadPool");
		}

		// Under the JMS application-server contract the ConnectionConsumer has loaded messages
		// into this session before calling start; delivery is handed to the thread pool as a
		// DispatchCommand.
		this.serverSessionPool.getThreadPool().executeLater(new DispatchCommand());
	}

	class DispatchCommand extends com.obnefen.eas.api.comm.AbstractInvocation implements h, MessageListener
	{

		public com.obnefen.eas.api.service.a getComponentTransactionManager()
		{
			return serverSessionPool.getComponentTransactionManager();
		}

		JMSServerSession serverSession;

		DispatchCommand()
		{
			super(serverSessionInstanceKey);
			this.serverSession = JMSServerSession.this;
		} // <init>

		public void execute()
		{
			if (log.isDebugEnabled())
			{
				log.debug("DispatchCommand.execute() -- setting ContextClassLoader:"
						+ serverSessionPool.getInvocationBlockFactory().getClassLoader());
			}
			// The class loader from the invocation block factory is installed before invoking, so
			// classes resolved during delivery come from it rather than from the thread's previous
			// loader.
			Thread.currentThread().setContextClassLoader(serverSessionPool.getInvocationBlockFactory().getClassLoader());
			try
			{
				invoke(JMSServerSession.NO_ARGS);
			}
			catch (Throwable ex)
			{
				// Throwables from invoke are recorded as the system exception, and only that kind
				// is logged below; delivery errors set as user exceptions were already logged in
				// handleInvocation.
				this.systemException = ex;
			}
			finally
			{
				finishedMarshallingReturnValue();
			}
			if (this.failed())
			{
				if (this.getSystemException() != null)
				{
					log.error("exception in MDB dispatch", this.getSystemException());
				}
			}
		} // execute

		public Object handleInvocation(Object instance, Object[] args)
		{
			try
			{
				if (log.isDebugEnabled())
				{
					log.debug("ServerSessionInvocationBlock.handleInvocation()");
				}

				// start a new transaction
				try
				{

					// If the transaction cannot begin, no message is delivered and null is
					// returned; the finally block still returns this server session to the pool.
					controller.beginTransaction(session);
				}
				catch (Exception ex)
				{
					// failed to start a new transaction
					log.error("Unable to start a new transaction for message delivery: " + ex.getMessage(), ex);
					return null;
				}
				// transaction begun

				this.enlistComponentResources();

				try
				{
					// let the connection resolve the session
					Session jmsSession = JMSServerSession.this.getSession();
					// run delivers the messages the consumer loaded into the session, calling
					// onMessage for each one.
					jmsSession.setMessageListener(this);
					jmsSession.run(); // deliver all currently pending messages
				}
				catch (Exception ex)
				{
					// Only exceptions escaping setMessageListener or run reach here; failures
					// inside onMessage are logged there and never set userException, so they do
					// not cause a rollback.
					userException = ex;
					log.error("Failed to deliver messages: " + ex.getMessage(), ex);
				}

				this.delistComponentResources(false);

				// commit (or rollback if userException has been set)

				try
				{
					// A null user exception commits; an exception recorded by the delivery step
					// rolls the whole batch back. Errors from commit or rollback themselves are
					// only logged.
					if (this.getUserException() == null)
					{
						controller.commitTransaction(session);
					}
					else
					{
						controller.rollbackTransaction(session);
					}
				}
				catch (Exception ex)
				{
					log.error("failed to commit/rollback transactional MDB", ex);
				}
				return null;
			} // handleInvocation
			finally
			{
				// Runs on every exit, including the early return after a failed begin, so each
				// dispatched session goes back to the pool, which closes it when already full.
				serverSessionPool.release(JMSServerSession.this);
			}
		}


		public void onMessage(Message message)
		{
			if (log.isDebugEnabled())
			{
				log.debug("Received msg: " + message);
				if (message instanceof TextMessage)
				{
					try
					{
						// Reading the text can throw; the failure is swallowed because the text
						// only feeds the debug log.
						log.debug("msg=" + ((TextMessage) message).getText());

					}
					catch (Exception ex)
					{
						// ignored; text is only logged
					}
				}
			}
			Thread.currentThread().setContextClassLoader(serverSessionPool.getInvocationBlockFactory().getClassLoader());

			// A new invocation block is built per message, with the message as its single
			// argument.
			com.obnefen.eas.api.comm.b ib = serverSessionPool.getInvocationBlockFactory().createInvocationBlock(
						serverSessionPool.getEjbID(), JMSServerSession.ON_MESSAGE_SELECTOR);

			try
			{
				ib.invoke(new Object[] {
					message
				});
			}
			catch (Throwable ex)
			{
				log.error("invoke throws Exception from ib=" + ib, ex);
			}
			// Called whether or not invoke threw; failures recorded in the block are then only
			// logged and nothing is rethrown to the JMS session.
			ib.finishedMarshallingReturnValue();
			if (ib.failed())
			{
				if (ib.getUserException() != null)
				{
					log.error("MDB failed with user exception", ib.getUserException());
				}
				if (ib.getSystemException() != null)
				{
					log.error("MDB failed with system exception", ib.getSystemException());
				}
			}
		}
	} // DispatchCommand
}
