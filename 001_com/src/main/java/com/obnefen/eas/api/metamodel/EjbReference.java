package com.obnefen.eas.api.metamodel;

/**
 * The ejb reference element of the deployment model.
 */
public interface EjbReference extends J2EEComponentReference {
	public static final String EJB_REF_TYPE_ENTITY = "Entity";
	public static final String EJB_REF_TYPE_SESSION = "Session";

	public String getEjbLinkName();

	public EjbComponent getEjbLinkValue();

	public String getHomeName();

	public String getJndiName();

	public String getRemoteName();

	public String getType();

	public boolean isLocal();

	public void setEjbLinkName(String ejbLinkName);

	public void setHomeName(String homeName);

	public void setJndiName(String jndiName);

	public void setLocal(boolean local);

	public void setLocalHomeName(String localHomeName);

	public void setLocalName(String localName);

	public void setRemoteName(String remoteName);

	public void setType(String type);
}
