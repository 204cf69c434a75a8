package com.obnefen.eas.api.metamodel.a;

public class UserAttributeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.UserAttribute {
	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
