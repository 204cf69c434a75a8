package com.obnefen.eas.api.metamodel;

public interface ConnectionDefinition extends ModelElement, ConnectorConfigPropertyHolder {

	public void setConnectionFactoryImplClass(Class aClass);

	public void setConnectionFactoryInterface(Class aClass);

	public void setConnectionImplClass(Class aClass);

	public void setConnectionInterface(Class aClass);

	public void setJndiName(String name);

	public void setManagedConnectionFactoryClass(Class aClass);
}
