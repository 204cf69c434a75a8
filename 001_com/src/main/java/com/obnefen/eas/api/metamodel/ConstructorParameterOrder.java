package com.obnefen.eas.api.metamodel;

/**
 * The constructor parameter order element of the deployment model.
 */
public interface ConstructorParameterOrder extends XMLNamespaceAwareNamespace {

	public void addElementName(String name);
}
