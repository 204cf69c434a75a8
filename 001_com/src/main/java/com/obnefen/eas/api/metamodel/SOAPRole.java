package com.obnefen.eas.api.metamodel;

public interface SOAPRole extends XMLNamespaceAwareNamespace {

	public void setRole(String name);
}
