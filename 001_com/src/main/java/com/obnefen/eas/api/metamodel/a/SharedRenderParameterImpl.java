package com.obnefen.eas.api.metamodel.a;

public class SharedRenderParameterImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.SharedRenderParameter {
	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
