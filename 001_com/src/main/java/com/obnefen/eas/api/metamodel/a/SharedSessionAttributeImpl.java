package com.obnefen.eas.api.metamodel.a;

public class SharedSessionAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SharedSessionAttribute {
	protected java.lang.Class attributeClass;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setAttributeClass(java.lang.Class value) {
		this.attributeClass = value;
	}
}
