package com.obnefen.eas.api.metamodel;

/**
 * The stub property element of the deployment model.
 */
public interface StubProperty extends XMLNamespaceAwareNamespace {

	public String getValue();

	public void setValue(String value);
}
