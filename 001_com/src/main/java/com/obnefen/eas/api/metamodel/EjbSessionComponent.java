package com.obnefen.eas.api.metamodel;

public interface EjbSessionComponent extends com.obnefen.eas.api.metamodel.EjbComponent {
	public static final java.lang.Object SESSION_TYPE_STATEFUL = null;
	public static final java.lang.Object SESSION_TYPE_STATELESS = null;
	public static final java.lang.Object TX_TYPE_BEAN = null;
	public static final java.lang.Object TX_TYPE_CONTAINER = null;
	public java.lang.Object getDisplayName();
	public java.lang.Object getHomeInterfaceClass();
	public boolean getImplementationClass();
	public java.lang.Object getLocalHomeInterfaceClass();
	public java.lang.Object getLocalInterfaceClass();
	public java.lang.Object getRemoteInterfaceClass();
	public com.obnefen.eas.api.metamodel.SecurityRole getRunAsIdentity();
	public java.util.Iterator getSecurityRoleMap();
	public java.lang.Object getSecurityRoleMapping(java.lang.String name);
	public java.lang.String getSessionType();
	public java.lang.String getTransactionType();
	public void getWebServiceReferences();
	public void setDisplayName(java.lang.String name);
	public void setHomeInterfaceClass(java.lang.Class aClass);
	public void setImplementationClass(java.lang.Class aClass);
	public void setLocalHomeInterfaceClass(java.lang.Class aClass);
	public void setLocalInterfaceClass(java.lang.Class aClass);
	public void setRemoteInterfaceClass(java.lang.Class aClass);
	public void setTransactionScope(java.lang.String name);
	public void setTransactionType(java.lang.String name);
}
