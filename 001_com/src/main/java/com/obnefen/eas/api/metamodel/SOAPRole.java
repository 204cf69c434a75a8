package com.obnefen.eas.api.metamodel;

/**
 * The soap role element of the deployment model.
 */
public interface SOAPRole extends XMLNamespaceAwareNamespace {

	public void setRole(String role);
}
