package com.obnefen.eas.api.metamodel;

public interface ConstructorParameterOrder extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addElementName(java.lang.String name);
}
