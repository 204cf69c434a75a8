package com.obnefen.eas.api.metamodel;

/**
 * The authentication mechanism element of the deployment model.
 */
public interface AuthenticationMechanism extends ModelElement {

	public void setCredentialInterface(Class value);

	public void setType(String value);

	public Class getCredentialInterface();

	public String getType();
}
