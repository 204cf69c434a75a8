package com.obnefen.eas.api.metamodel;

public interface StubProperty extends XMLNamespaceAwareNamespace {

	public String getValue();

	public void setValue(String name);
}
