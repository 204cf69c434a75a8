package com.obnefen.eas.api.metamodel;

/**
 * The web service ejb reference element of the deployment model.
 */
public interface WebServiceEjbReference extends J2EEComponentReference {

	public String getEjbLinkName();

	public void setEjbLinkName(String ejbLinkName);
}
