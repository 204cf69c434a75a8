package com.obnefen.eas.api.metamodel;

public interface ResourceReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference, com.obnefen.eas.api.metamodel.Namespace {
	public static final java.lang.Object AUTHORIZATION_CONTAINER = null;
	public com.obnefen.eas.api.metamodel.ResourceReference getAuthorization();
	public java.lang.Object getJndiName();
	public boolean getMailResourceConf();
	public java.lang.Object getPassword();
	public boolean getSharingScope();
	public java.lang.Object getType();
	public java.lang.Object getUsername();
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
