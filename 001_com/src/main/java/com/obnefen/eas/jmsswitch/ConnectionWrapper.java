package com.obnefen.eas.jmsswitch;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.XASession;

/**
 * The JMS connection of one message-driven bean. Its sessions are transacted when the bean's
 * deliveries run in container-managed transactions, else they acknowledge automatically.
 */
public class ConnectionWrapper
{
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(ConnectionWrapper.class);

	protected Connection connection;
	protected boolean transacted;

	public ConnectionWrapper(Connection connection, boolean transacted)
	{
		this.connection = connection;
		this.transacted = transacted;
	}

	public Session createSession() throws JMSException
	{
		if (log.isDebugEnabled())
		{
			log.debug("createSession transacted=" + transacted);
		}
		return this.connection.createSession(transacted, transacted ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * Resolves a session made by createSession to the session messages are delivered on: an XA
	 * session gives its inner session, any other is used as it is.
	 */
	public Session getSession(Session session) throws JMSException
	{
		if (session instanceof XASession)
		{
			return ((XASession) session).getSession();
		}
		return session;
	}

	public void setExceptionListener(ExceptionListener listener) throws JMSException
	{
		this.connection.setExceptionListener(listener);
	}

	public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
					ServerSessionPool pool, int maxMessages) throws JMSException
	{
		return this.connection.createConnectionConsumer(destination, messageSelector, pool, maxMessages);
	}

	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName,
					String messageSelector, ServerSessionPool pool, int maxMessages) throws JMSException
	{
		return this.connection.createDurableConnectionConsumer(topic, subscriptionName, messageSelector, pool, maxMessages);
	}

	public void start() throws JMSException
	{
		this.connection.start();
	}

	public void close() throws JMSException
	{
		this.connection.close();
	}
}
