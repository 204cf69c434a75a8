/*
 * Describes an EJB reference in a component's environment: the referenced bean's home and remote
 * names, its JNDI name, type and local flag, and an ejb-link set as a name and read back as an
 * EjbComponent.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The ejb reference element of the deployment model.
 */
public interface EjbReference extends J2EEComponentReference {
	/**
	 * Values for setType and getType.
	 */
	public static final String EJB_REF_TYPE_ENTITY = "Entity";
	public static final String EJB_REF_TYPE_SESSION = "Session";

	public String getEjbLinkName();

	public EjbComponent getEjbLinkValue();

	public String getHomeName();

	public String getJndiName();

	public String getRemoteName();

	public String getType();

	public boolean isLocal();

	public void setEjbLinkName(String name);

	public void setHomeName(String name);

	public void setJndiName(String name);

	public void setLocal(boolean isLocal);

	public void setLocalHomeName(String name);

	public void setLocalName(String name);

	public void setRemoteName(String name);

	public void setType(String s);
}
