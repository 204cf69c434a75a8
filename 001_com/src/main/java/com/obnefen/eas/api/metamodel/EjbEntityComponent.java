package com.obnefen.eas.api.metamodel;

public interface EjbEntityComponent extends com.obnefen.eas.api.metamodel.EjbComponent {
	public static final java.lang.Object PERSISTENCE_TYPE_BEAN = null;
	public static final java.lang.Object PERSISTENCE_TYPE_CONTAINER = null;
	public java.lang.Object getDisplayName();
	public java.lang.Object getHomeInterfaceClass();
	public java.lang.Object getImplementationClass();
	public java.lang.Object getLocalHomeInterfaceClass();
	public java.lang.Object getLocalInterfaceClass();
	public java.lang.String getPersistenceType();
	public com.obnefen.eas.api.metamodel.EjbEntityComponent getPrimaryKeyClass();
	public java.lang.Class getPrimarykeyClass();
	public boolean getRemoteInterfaceClass();
	public com.obnefen.eas.api.metamodel.SecurityRole getRunAsIdentity();
	public java.util.Iterator getSecurityRoleMap();
	public java.lang.Object getSecurityRoleMapping(java.lang.String name);
	public boolean isReentrant();
	public void setDisplayName(java.lang.String name);
	public void setHomeInterfaceClass(java.lang.Class aClass);
	public void setImplementationClass(java.lang.Class aClass);
	public void setLocalHomeInterfaceClass(java.lang.Class aClass);
	public void setLocalInterfaceClass(java.lang.Class aClass);
	public void setPrimarykeyClass(java.lang.Class aClass);
	public void setReentrant(boolean flag);
	public void setRemoteInterfaceClass(java.lang.Class aClass);
	public void setTransactionScope(java.lang.String name);
}
