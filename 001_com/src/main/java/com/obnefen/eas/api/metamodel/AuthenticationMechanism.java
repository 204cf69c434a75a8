package com.obnefen.eas.api.metamodel;

/**
 * The authentication mechanism element of the deployment model.
 */
public interface AuthenticationMechanism extends ModelElement {

	public void setCredentialInterface(Class credentialInterface);

	public void setType(String type);
}
