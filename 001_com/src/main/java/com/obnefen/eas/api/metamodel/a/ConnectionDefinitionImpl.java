package com.obnefen.eas.api.metamodel.a;

public class ConnectionDefinitionImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.ConnectionDefinition {
	protected java.lang.Class connectionFactoryImplClass;
	protected java.lang.Class connectionFactoryInterface;
	protected java.lang.Class connectionImplClass;
	protected java.lang.Class connectionInterface;
	protected java.lang.String jndiName;
	protected java.lang.Class managedConnectionFactoryClass;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public com.obnefen.eas.api.metamodel.ConfigProperty getConfigProperty(java.lang.String value) {
		/*TODO*/ return null;
	}
	public void setConnectionFactoryImplClass(java.lang.Class value) {
		this.connectionFactoryImplClass = value;
	}
	public void setConnectionFactoryInterface(java.lang.Class value) {
		this.connectionFactoryInterface = value;
	}
	public void setConnectionImplClass(java.lang.Class value) {
		this.connectionImplClass = value;
	}
	public void setConnectionInterface(java.lang.Class value) {
		this.connectionInterface = value;
	}
	public void setJndiName(java.lang.String value) {
		this.jndiName = value;
	}
	public void setManagedConnectionFactoryClass(java.lang.Class value) {
		this.managedConnectionFactoryClass = value;
	}
}
