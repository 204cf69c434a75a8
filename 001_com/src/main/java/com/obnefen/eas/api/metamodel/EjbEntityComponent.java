package com.obnefen.eas.api.metamodel;

public interface EjbEntityComponent extends com.obnefen.eas.api.metamodel.EjbComponent {
	public static final java.lang.String PERSISTENCE_TYPE_BEAN = "Bean";
	public static final java.lang.String PERSISTENCE_TYPE_CONTAINER = "Container";
	public java.lang.Object getDisplayName();
	public java.lang.String getPersistenceType();
	public com.obnefen.eas.api.metamodel.EjbEntityComponent getPrimaryKeyClass();
	public java.lang.Class getPrimarykeyClass();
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
