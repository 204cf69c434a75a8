package com.obnefen.eas.api.metamodel.a;

public class TagVariableImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagVariable {
	protected java.lang.String alias;
	protected boolean declare;
	protected java.lang.String nameFromAttribute;
	protected int scope;
	protected java.lang.Class variableClass;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String getAlias() {
		return alias;
	}
	public boolean getDeclare() {
		return declare;
	}
	public java.lang.String getNameFromAttribute() {
		return nameFromAttribute;
	}
	public int getScope() {
		return scope;
	}
	public java.lang.Class getVariableClass() {
		return variableClass;
	}
	public void setAlias(java.lang.String value) {
		this.alias = value;
	}
	public void setDeclare(boolean value) {
		this.declare = value;
	}
	public void setNameFromAttribute(java.lang.String value) {
		this.nameFromAttribute = value;
	}
	public void setScope(int value) {
		this.scope = value;
	}
	public void setVariableClass(java.lang.Class value) {
		this.variableClass = value;
	}
}
