package com.obnefen.eas.api.metamodel.a;

public class ActivationConfigPropertyImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ActivationConfigProperty {
	protected java.lang.String value;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getValue() {
		return value;
	}
	public void setValue(java.lang.String value) {
		this.value = value;
	}
}
