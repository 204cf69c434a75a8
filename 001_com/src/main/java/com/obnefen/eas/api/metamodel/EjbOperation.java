/*
 * Describes one method of an enterprise bean in the deployment model: the reflected method and its
 * home interface method, the owning bean, flags for its kind (business, create, find, home,
 * remote, remove), its transaction attribute, its security roles, and whether it is excluded or
 * unchecked. getEjbComponent and setEjbComponent hold the bean, the counterpart of
 * EjbComponent.getOperations.
 */
package com.obnefen.eas.api.metamodel;

import java.lang.reflect.Method;

/**
 * The ejb operation element of the deployment model.
 */
public interface EjbOperation extends ModelElement {
	public static final String TX_ATTR_MANDATORY = "Mandatory";
	public static final String TX_ATTR_NEVER = "Never";
	public static final String TX_ATTR_NOT_SUPPORTED = "NotSupported";
	public static final String TX_ATTR_REQUIRED = "Required";
	public static final String TX_ATTR_REQUIRES_NEW = "RequiresNew";
	public static final String TX_ATTR_SUPPORTS = "Supports";
	public static final String TX_ATTR_UNSPECIFIED = "Unspecified";
	/**
	 * Holds all seven attribute values in the order Required, RequiresNew, Mandatory, Supports,
	 * NotSupported, Never, Unspecified, which is not the order of the constants above, so any code
	 * that indexes into the array depends on this sequence.
	 */
	public static final String[] TX_ATTR = { TX_ATTR_REQUIRED, TX_ATTR_REQUIRES_NEW, TX_ATTR_MANDATORY, TX_ATTR_SUPPORTS, TX_ATTR_NOT_SUPPORTED, TX_ATTR_NEVER, TX_ATTR_UNSPECIFIED };

	public void addSecurityRole(SecurityRole secRole);

	public EjbComponent getEjbComponent();

	public Method getHomeInterfaceMethod();

	public Method getMethod();

	public SecurityRole[] getSecurityRoles();

	public String getSelector();

	public String getTransactionAttribute();

	public boolean isBusinessOperation();

	public boolean isCreateOperation();

	public boolean isExcluded();

	public boolean isFindOperation();

	public boolean isHomeOperation();

	public boolean isRemoteOperation();

	public boolean isRemoveOperation();

	public boolean isUnchecked();

	public void setBusinessOperation(boolean isBusinessOperation);

	public void setCreateOperation(boolean isCreateOperation);

	public void setEjbComponent(EjbComponent c);

	public void setExcluded(boolean excl);

	public void setFindOperation(boolean isFindOperation);

	public void setHomeInterfaceMethod(Method hm);

	public void setHomeOperation(boolean isHomeOperation);

	public void setMethod(Method m);

	public void setRemoteOperation(boolean remote);

	public void setRemoveOperation(boolean isRemoveOperation);

	public void setSecurityRoles(SecurityRole[] roles);

	public void setSelector(String selector);

	/**
	 * The TX_ATTR_ constants give the spellings the model uses, such as "RequiresNew" and
	 * "NotSupported"; the interface declares no check of the argument.
	 */
	public void setTransactionAttribute(String txAttr);

	public void setUnchecked(boolean unchecked);
}
