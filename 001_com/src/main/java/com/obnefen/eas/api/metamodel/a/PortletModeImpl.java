package com.obnefen.eas.api.metamodel.a;

public class PortletModeImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.PortletMode {
	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
