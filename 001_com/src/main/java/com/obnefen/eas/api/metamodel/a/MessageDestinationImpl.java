package com.obnefen.eas.api.metamodel.a;

public class MessageDestinationImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MessageDestination {
	protected java.lang.String displayName;
	protected java.lang.String jndiName;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getJndiName() {
		return jndiName;
	}
	public void setDisplayName(java.lang.String value) {
		this.displayName = value;
	}
	public void setJndiName(java.lang.String value) {
		this.jndiName = value;
	}
}
