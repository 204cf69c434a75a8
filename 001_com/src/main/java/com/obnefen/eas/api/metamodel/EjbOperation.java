package com.obnefen.eas.api.metamodel;

public interface EjbOperation extends com.obnefen.eas.api.metamodel.ModelElement {
	public static final java.lang.String TX_ATTR_MANDATORY = "Mandatory";
	public static final java.lang.String TX_ATTR_NEVER = "Never";
	public static final java.lang.String TX_ATTR_NOT_SUPPORTED = "NotSupported";
	public static final java.lang.String TX_ATTR_REQUIRED = "Required";
	public static final java.lang.String TX_ATTR_REQUIRES_NEW = "RequiresNew";
	public static final java.lang.String TX_ATTR_SUPPORTS = "Supports";
	public static final java.lang.String TX_ATTR_UNSPECIFIED = "Unspecified";
	public void addSecurityRole(com.obnefen.eas.api.metamodel.SecurityRole securityRole);
	public com.obnefen.eas.api.metamodel.EjbComponent getEjbComponent();
	public java.lang.reflect.Method getHomeInterfaceMethod();
	public java.lang.reflect.Method getMethod();
	public com.obnefen.eas.api.metamodel.SecurityRole[] getSecurityRoles();
	public java.lang.String getSelector();
	public java.lang.String getTransactionAttribute();
	public boolean isBusinessOperation();
	public boolean isCreateOperation();
	public boolean isExcluded();
	public boolean isFindOperation();
	public boolean isHomeOperation();
	public boolean isRemoteOperation();
	public boolean isRemoveOperation();
	public boolean isUnchecked();
	public void setBusinessOperation(boolean flag);
	public void setCreateOperation(boolean flag);
	public void setEjbComponent(com.obnefen.eas.api.metamodel.EjbComponent ejbComponent);
	public void setExcluded(boolean flag);
	public void setFindOperation(boolean flag);
	public void setHomeInterfaceMethod(java.lang.reflect.Method method);
	public void setHomeOperation(boolean flag);
	public void setMethod(java.lang.reflect.Method method);
	public void setRemoteOperation(boolean flag);
	public void setRemoveOperation(boolean flag);
	public void setSelector(java.lang.String name);
	public void setTransactionAttribute(java.lang.String name);
	public void setUnchecked(boolean flag);
}
