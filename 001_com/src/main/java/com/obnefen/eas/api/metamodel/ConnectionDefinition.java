/*
 * Model of one connection definition of a resource adapter: the managed connection factory class,
 * the factory and connection interfaces with their implementing classes, and the JNDI name, plus
 * config properties looked up by name.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The connection definition element of the deployment model.
 */
public interface ConnectionDefinition extends ModelElement, ConnectorConfigPropertyHolder {

	public void setConnectionFactoryImplClass(Class value);

	public void setConnectionFactoryInterface(Class value);

	public void setConnectionImplClass(Class value);

	public void setConnectionInterface(Class value);

	public void setJndiName(String value);

	public void setManagedConnectionFactoryClass(Class value);

	public Class getConnectionFactoryImplClass();

	public Class getConnectionFactoryInterface();

	public Class getConnectionImplClass();

	public Class getConnectionInterface();

	public String getJndiName();

	public Class getManagedConnectionFactoryClass();
}
