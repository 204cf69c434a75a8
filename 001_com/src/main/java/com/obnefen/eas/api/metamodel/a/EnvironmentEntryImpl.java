package com.obnefen.eas.api.metamodel.a;

public class EnvironmentEntryImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EnvironmentEntry {
	protected java.lang.String propertyBinding;
	protected java.lang.String type;
	protected java.lang.String value;
	protected java.lang.Object valueAsObject;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getPropertyBinding() {
		return propertyBinding;
	}
	public java.lang.String getType() {
		return type;
	}
	public java.lang.String getValue() {
		return value;
	}
	public java.lang.Object getValueAsObject() {
		return valueAsObject;
	}
	public void setPropertyBinding(java.lang.String value) {
		this.propertyBinding = value;
	}
	public void setType(java.lang.String value) {
		this.type = value;
	}
	public void setValue(java.lang.String value) {
		this.value = value;
	}
}
