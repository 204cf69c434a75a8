/*
 * Holds the parameters of a management command that creates a JMS connection factory, as get/set
 * pairs: kind, JNDI and factory names, description, client ID, and the user name and password of
 * the factory.
 */
package com.obnefen.eas.api.l;

/**
 * Creates a JMS queue or topic connection factory.
 */
public interface JMSCreateConnectionFactoryCommand extends b {

	/**
	 * Kind is plain text; the interface itself does not hold it to queue or topic.
	 */
	public abstract String getKind();

	public abstract void setKind(String kind);

	public abstract String getJndiName();

	public abstract void setJndiName(String jndiName);

	public abstract String getFactoryName();

	public abstract void setFactoryName(String factoryName);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract String getClientID();

	public abstract void setClientID(String clientID);

	public abstract String getFactoryUserName();

	public abstract void setFactoryUserName(String factoryUserName);

	public abstract String getFactoryPassword();

	public abstract void setFactoryPassword(String factoryPassword);
}
