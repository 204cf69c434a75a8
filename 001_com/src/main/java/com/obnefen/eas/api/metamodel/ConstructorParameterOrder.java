package com.obnefen.eas.api.metamodel;

public interface ConstructorParameterOrder extends XMLNamespaceAwareNamespace {

	public void addElementName(String name);
}
