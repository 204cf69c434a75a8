package com.obnefen.eas.api.metamodel;

/**
 * The connection definition element of the deployment model.
 */
public interface ConnectionDefinition extends ModelElement, ConnectorConfigPropertyHolder {

	public void setConnectionFactoryImplClass(Class connectionFactoryImplClass);

	public void setConnectionFactoryInterface(Class connectionFactoryInterface);

	public void setConnectionImplClass(Class connectionImplClass);

	public void setConnectionInterface(Class connectionInterface);

	public void setJndiName(String jndiName);

	public void setManagedConnectionFactoryClass(Class managedConnectionFactoryClass);
}
