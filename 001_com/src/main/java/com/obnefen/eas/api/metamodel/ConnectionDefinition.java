package com.obnefen.eas.api.metamodel;

public interface ConnectionDefinition extends com.obnefen.eas.api.metamodel.ModelElement, com.obnefen.eas.api.metamodel.ConnectorConfigPropertyHolder {
	public void setConnectionFactoryImplClass(java.lang.Class aClass);
	public void setConnectionFactoryInterface(java.lang.Class aClass);
	public void setConnectionImplClass(java.lang.Class aClass);
	public void setConnectionInterface(java.lang.Class aClass);
	public void setJndiName(java.lang.String name);
	public void setManagedConnectionFactoryClass(java.lang.Class aClass);
}
