package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;

/**
 * Default implementation of ConnectionDefinition.
 */
public class ConnectionDefinitionImpl extends b implements ConnectionDefinition {
	protected Class connectionFactoryImplClass;
	protected Class connectionFactoryInterface;
	protected Class connectionImplClass;
	protected Class connectionInterface;
	protected String jndiName;
	protected Class managedConnectionFactoryClass;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public ConfigProperty getConfigProperty(String value) {
		return (ConfigProperty) selectModelElement(new NameTypePredicate(value, ConfigProperty.class));
	}

	public void setConnectionFactoryImplClass(Class value) {
		this.connectionFactoryImplClass = value;
	}

	public void setConnectionFactoryInterface(Class value) {
		this.connectionFactoryInterface = value;
	}

	public void setConnectionImplClass(Class value) {
		this.connectionImplClass = value;
	}

	public void setConnectionInterface(Class value) {
		this.connectionInterface = value;
	}

	public void setJndiName(String value) {
		this.jndiName = value;
	}

	public void setManagedConnectionFactoryClass(Class value) {
		this.managedConnectionFactoryClass = value;
	}
}
