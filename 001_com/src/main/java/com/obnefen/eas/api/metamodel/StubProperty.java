package com.obnefen.eas.api.metamodel;

public interface StubProperty extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public java.lang.String getValue();
	public void setValue(java.lang.String name);
}
