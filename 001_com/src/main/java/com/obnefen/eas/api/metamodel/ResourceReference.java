package com.obnefen.eas.api.metamodel;

public interface ResourceReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference, com.obnefen.eas.api.metamodel.Namespace {
	public static final java.lang.String AUTHORIZATION_CONTAINER = "Container";
	public java.lang.String getAuthorization();
	public java.lang.String getJndiName();
	public boolean getMailResourceConf();
	public java.lang.String getPassword();
	public java.lang.String getSharingScope();
	public java.lang.String getType();
	public java.lang.String getUsername();
	public boolean isJDBCResource();
	public boolean isJMSResource();
	public boolean isMailResource();
	public boolean isURLResource();
	public void setAuthorization(java.lang.String name);
	public void setJndiName(java.lang.String name);
	public void setPassword(java.lang.String name);
	public void setSharingScope(java.lang.String name);
	public void setType(java.lang.String name);
	public void setUsername(java.lang.String name);
	public java.lang.Object trim();
}
