package com.obnefen.eas.api.metamodel.a;

public class TagAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagAttribute {
	protected boolean fragment;
	protected boolean rTExprValue;
	protected boolean required;
	protected java.lang.Class type;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public boolean getRTExprValue() {
		return rTExprValue;
	}
	public boolean getRequired() {
		return required;
	}
	public java.lang.Class getType() {
		return type;
	}
	public boolean isFragment() {
		return fragment;
	}
	public void setFragment(boolean value) {
		this.fragment = value;
	}
	public void setRTExprValue(boolean value) {
		this.rTExprValue = value;
	}
	public void setRequired(boolean value) {
		this.required = value;
	}
	public void setType(java.lang.Class value) {
		this.type = value;
	}
}
