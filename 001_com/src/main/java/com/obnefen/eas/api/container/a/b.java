package com.obnefen.eas.api.container.a;

import com.obnefen.eas.api.container.ComponentQueueConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * Stands in the java:comp/env of a component for a JMS queue connection
 * factory: the real factory is looked up by its JNDI name on first use, and
 * its connections take part in the component's transactions.
 */
public class b implements QueueConnectionFactory {

	static Category log = Category.getInstance( b.class.getName() );

	String resource_name;
	String resource_user;
	String resource_pass;
	TransactionManager resource_manager;
	boolean containerAuth;
	/**
	 * Filled lazily by factory() and never reset.
	 */
	QueueConnectionFactory factory;

	public b(String name, TransactionManager resource_manager, String user, String pass, boolean containerauth) {
		this.resource_manager = resource_manager;
		this.resource_name = name;
		this.resource_user = user;
		this.resource_pass = pass;
		this.containerAuth = containerauth;
	}

	/**
	 * With container authentication the configured user is used, otherwise the
	 * factory's default user.
	 */
	public QueueConnection createQueueConnection() throws JMSException {
		if ( containerAuth ) {
			return createQueueConnection( this.resource_user, this.resource_pass );
		}
		QueueConnectionFactory f = factory();
		if ( resource_manager != null && f instanceof ComponentQueueConnectionFactory ) {
			return ( ( ComponentQueueConnectionFactory ) f ).createQueueConnection( resource_manager );
		}
		return f.createQueueConnection();
	}

	public QueueConnection createQueueConnection(String username, String password) throws JMSException {
		QueueConnectionFactory f = factory();
		if ( resource_manager != null && f instanceof ComponentQueueConnectionFactory ) {
			return ( ( ComponentQueueConnectionFactory ) f ).createQueueConnection( username, password, resource_manager );
		}
		return f.createQueueConnection( username, password );
	}

	public Connection createConnection() throws JMSException {
		return createQueueConnection();
	}

	public Connection createConnection(String username, String password) throws JMSException {
		return createQueueConnection( username, password );
	}

	private QueueConnectionFactory factory() throws JMSException {
		if ( factory != null ) {
			return factory;
		}
		try {
			factory = ( QueueConnectionFactory ) new InitialContext().lookup( this.resource_name );
			return factory;
		} catch (NamingException e) {
			log.error( "cannot lookup resource", e );
			JMSException je = new JMSException( "cannot lookup " + this.resource_name );
			je.setLinkedException( e );
			throw je;
		}
	}
}
