package com.obnefen.eas.api.metamodel;

public interface JAXRPCHandlerInitParam extends XMLNamespaceAwareNamespace {

	public String getValue();

	public void setValue(String name);
}
