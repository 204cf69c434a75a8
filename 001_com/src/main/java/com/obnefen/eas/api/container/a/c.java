package com.obnefen.eas.api.container.a;

import com.obnefen.eas.api.container.ComponentTopicConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * Stands in the java:comp/env of a component for a JMS topic connection
 * factory: the real factory is looked up by its JNDI name on first use, and
 * its connections take part in the component's transactions.
 */
public class c implements TopicConnectionFactory {

	static Category log = Category.getInstance( c.class.getName() );

	String resource_name;
	String resource_user;
	String resource_pass;
	TransactionManager resource_manager;
	boolean containerAuth;
	/**
	 * Filled lazily by factory() and never reset.
	 */
	TopicConnectionFactory factory;

	public c(String name, TransactionManager resource_manager, String user, String pass, boolean containerauth) {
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
	public TopicConnection createTopicConnection() throws JMSException {
		if ( containerAuth ) {
			return createTopicConnection( this.resource_user, this.resource_pass );
		}
		TopicConnectionFactory f = factory();
		if ( resource_manager != null && f instanceof ComponentTopicConnectionFactory ) {
			return ( ( ComponentTopicConnectionFactory ) f ).createTopicConnection( resource_manager );
		}
		return f.createTopicConnection();
	}

	public TopicConnection createTopicConnection(String username, String password) throws JMSException {
		TopicConnectionFactory f = factory();
		if ( resource_manager != null && f instanceof ComponentTopicConnectionFactory ) {
			return ( ( ComponentTopicConnectionFactory ) f ).createTopicConnection( username, password, resource_manager );
		}
		return f.createTopicConnection( username, password );
	}

	public Connection createConnection() throws JMSException {
		return createTopicConnection();
	}

	public Connection createConnection(String username, String password) throws JMSException {
		return createTopicConnection( username, password );
	}

	private TopicConnectionFactory factory() throws JMSException {
		if ( factory != null ) {
			return factory;
		}
		try {
			factory = ( TopicConnectionFactory ) new InitialContext().lookup( this.resource_name );
			return factory;
		} catch (NamingException e) {
			log.error( "cannot lookup resource", e );
			JMSException je = new JMSException( "cannot lookup " + this.resource_name );
			je.setLinkedException( e );
			throw je;
		}
	}
}
