package com.obnefen.eas.api.metamodel;

public interface EjbSessionComponent extends com.obnefen.eas.api.metamodel.EjbComponent {
	public static final java.lang.String SESSION_TYPE_STATEFUL = "Stateful";
	public static final java.lang.String SESSION_TYPE_STATELESS = "Stateless";
	public static final java.lang.String TX_TYPE_BEAN = "Bean";
	public static final java.lang.String TX_TYPE_CONTAINER = "Container";
	public java.lang.Object getDisplayName();
	public java.lang.Object getSecurityRoleMapping(java.lang.String name);
	public java.lang.String getSessionType();
	public java.lang.String getTransactionType();
	public void setDisplayName(java.lang.String name);
	public void setHomeInterfaceClass(java.lang.Class aClass);
	public void setImplementationClass(java.lang.Class aClass);
	public void setLocalHomeInterfaceClass(java.lang.Class aClass);
	public void setLocalInterfaceClass(java.lang.Class aClass);
	public void setRemoteInterfaceClass(java.lang.Class aClass);
	public void setTransactionScope(java.lang.String name);
	public void setTransactionType(java.lang.String name);
}
