package com.obnefen.eas.api.metamodel;

public interface ResourceReference extends J2EEComponentReference, Namespace {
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

	public void setAuthorization(String name);

	public void setJndiName(String name);

	public void setPassword(String name);

	public void setSharingScope(String name);

	public void setType(String name);

	public void setUsername(String name);
}
