/*
 * Declares a resource reference that is both a component reference and a namespace. It carries the
 * JNDI name, type, sharing scope, authorization and user credentials, exposes a mail
 * configuration, and offers four tests for JDBC, JMS, mail and URL resources.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The resource reference element of the deployment model.
 */
public interface ResourceReference extends J2EEComponentReference, Namespace {
	/**
	 * One authorization value as a string constant; a comparison with String.equals is
	 * case-sensitive.
	 */
	public static final String AUTHORIZATION_CONTAINER = "Container";

	public String getAuthorization();

	public String getJndiName();

	public MailResourceConf getMailResourceConf();

	public String getPassword();

	public String getSharingScope();

	public String getType();

	public String getUsername();

	public boolean isJDBCResource();

	public boolean isJMSResource();

	public boolean isMailResource();

	public boolean isURLResource();

	public void setAuthorization(String value);

	public void setJndiName(String value);

	public void setPassword(String value);

	public void setSharingScope(String value);

	public void setType(String value);

	public void setUsername(String value);
}
