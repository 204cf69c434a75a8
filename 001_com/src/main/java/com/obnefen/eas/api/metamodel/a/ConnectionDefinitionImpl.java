/*
 * Holds the class objects and JNDI name that describe one connection definition, each set and read
 * back through plain accessors with no checks. Config properties are not kept in fields. They are
 * looked up among the element's children by name and type, so they depend on which child elements
 * were added. A visitor sees this element before any of its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;

/**
 * Default implementation of ConnectionDefinition.
 */
public class ConnectionDefinitionImpl extends b implements ConnectionDefinition {
	/**
	 * The six fields below start null and keep whatever was last set, null included, since no
	 * setter validates its argument.
	 */
	protected Class connectionFactoryImplClass;
	protected Class connectionFactoryInterface;
	protected Class connectionImplClass;
	protected Class connectionInterface;
	protected String jndiName;
	protected Class managedConnectionFactoryClass;

	/**
	 * Visits this element first and only then descends, so a visitor always sees the definition
	 * before its children.
	 */
	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	/**
	 * The argument is the name sought. The predicate matches on both that name and the
	 * ConfigProperty type, which is what lets the result be cast to ConfigProperty.
	 */
	public ConfigProperty getConfigProperty(String value) {
		return (ConfigProperty) selectModelElement(new NameTypePredicate(value, ConfigProperty.class));
	}

	public void setConnectionFactoryImplClass(Class connectionFactoryImplClass) {
		this.connectionFactoryImplClass = connectionFactoryImplClass;
	}

	public void setConnectionFactoryInterface(Class connectionFactoryInterface) {
		this.connectionFactoryInterface = connectionFactoryInterface;
	}

	public void setConnectionImplClass(Class connectionImplClass) {
		this.connectionImplClass = connectionImplClass;
	}

	public void setConnectionInterface(Class connectionInterface) {
		this.connectionInterface = connectionInterface;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public void setManagedConnectionFactoryClass(Class managedConnectionFactoryClass) {
		this.managedConnectionFactoryClass = managedConnectionFactoryClass;
	}

	public Class getConnectionFactoryImplClass() {
		return connectionFactoryImplClass;
	}

	public Class getConnectionFactoryInterface() {
		return connectionFactoryInterface;
	}

	public Class getConnectionImplClass() {
		return connectionImplClass;
	}

	public Class getConnectionInterface() {
		return connectionInterface;
	}

	public String getJndiName() {
		return jndiName;
	}

	public Class getManagedConnectionFactoryClass() {
		return managedConnectionFactoryClass;
	}
}
