package com.obnefen.eas.api.metamodel;

public interface SOAPRole extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void setRole(java.lang.String name);
}
