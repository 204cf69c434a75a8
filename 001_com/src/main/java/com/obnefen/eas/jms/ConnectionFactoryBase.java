/*
 * Holds the settings shared by JMS connection factories (provider name, default user and password,
 * public name, client ID) and copies them onto each new connection in initConnection. Subclasses
 * create the connection object and pass it in with the credentials and transaction manager to use.
 * Depending on whether a client ID is configured, the factory then either connects the connection
 * or gives it that ID. getReference writes the same settings into a JNDI Reference whose factory
 * class comes from getFactoryClass, so a factory bound in a naming service can be rebuilt with its
 * configuration.
 */
package com.obnefen.eas.jms;

import java.io.Serializable;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

public abstract class ConnectionFactoryBase implements ConnectionFactory, Serializable {

	/**
	 * Records all activity and errors pertaining to connection creation.
	 */
	static Category log;
	static { log= Category.getInstance(ConnectionFactoryBase.class.getName()); }

	protected String			providerName;
	protected String			defaultPassword;
	protected String			defaultUser;

	protected String			publicName;
	/**
	 * Shared between all connections made via this factory.
	 */
	protected String			clientID;



	/**
	 * Package-private, so only subclasses in this package can call it; the values go through the
	 * setters so each one is logged at debug level, with the password masked.
	 */
	ConnectionFactoryBase(String providerName, String defaultUser, String defaultPassword) {
		this.setProviderName(providerName);
		this.setDefaultUser(defaultUser);
		this.setDefaultPassword(defaultPassword);
	}

	protected void initConnection(c conn, String user, String password, TransactionManager txnMgr) throws JMSException {
		// Missing credentials are not rejected here; at debug level a stack trace is logged so the
		// caller that passed them can be found.
		if ((user == null || password == null) && log.isDebugEnabled()) {
			log.debug("TRACE1", new Exception());
		}
		try {
			// fails with a NamingException when no naming provider is available
			new InitialContext();

			conn.setJMSProvider(new v(providerName));
			conn.setUser(user);
			conn.setPassword(password);
			conn.setTransactionManager(txnMgr);
			conn.setFactoryName(publicName);

			// connect is called here only when no client ID is configured; with a client ID the ID
			// is set on the connection and this method does not call connect.
			if (clientID == null) {
				conn.connect();

			} else {
				if (log.isDebugEnabled()) log.debug("setting clientID=" + clientID);
				conn.setClientID(clientID);
			}
			if (log.isDebugEnabled()) log.debug("created " + conn);

		} catch (JMSException exc) {
			log.error("exception creating connection", exc);
			throw exc;

		} catch (NamingException exc) {
			// Naming failures are not logged but turned into a JMSException whose message is
			// "cannot locate provider" followed by the naming message in parentheses; every other
			// failure is logged and rethrown unchanged.
			throw JmsExceptions.translate("cannot locate provider", exc);

		} catch (RuntimeException exc) {
			log.error("exception creating connection", exc);
			throw exc;

		} catch (Error exc) {
			log.error("exception creating connection", exc);
			throw exc;
		}
	}

	public void setClientID(String clientID) {
		this.clientID= clientID;
	}

	/**
	 * Sets the name this factory was bound or registered as,
	 * so that it can be passed on to connections.
	 */
	public void setPublicName(String name) { this.publicName= name; }

	public void setProviderName(String jmsProviderName) {
		if (log.isDebugEnabled()) log.debug("ConnectionImplFactory::setProviderName " + jmsProviderName);
		this.providerName= jmsProviderName;
	}

	public void setDefaultUser(String defaultUser) {
		if (log.isDebugEnabled()) log.debug("ConnectionImplFactory::setDefaultUser " + defaultUser);
		this.defaultUser= defaultUser;
	}

	public void setDefaultPassword(String defaultPassword) {
		if (log.isDebugEnabled()) log.debug("ConnectionImplFactory::setDefaultPassword " + (defaultPassword == null ? "null" : "****"));
		this.defaultPassword= defaultPassword;
	}

	public String getProviderName() { return providerName; }
	public String getDefaultUser() { return defaultUser; }
	public String getDefaultPassword() { return defaultPassword; }


	abstract Class getFactoryClass();

	/**
	 * Builds the JNDI Reference describing this factory's configuration.
	 */
	public Reference getReference() throws NamingException {
		Class cls= this.getClass();
		Reference ref= new Reference(cls.getName(), this.getFactoryClass().getName(), null);

		// The provider name is added even when null, while the optional settings are added only
		// when set, so a rebuilt factory finds those keys absent rather than holding null values.
		ref.add(new StringRefAddr("provider", this.providerName));
		if (this.defaultUser != null) ref.add(new StringRefAddr("user", this.defaultUser));
		if (this.defaultPassword != null) ref.add(new StringRefAddr("password", this.defaultPassword));
		if (this.publicName != null) ref.add(new StringRefAddr("publicName", this.publicName));
		if (this.clientID != null) ref.add(new StringRefAddr("clientID",this.clientID));
		return ref;
	}
}
