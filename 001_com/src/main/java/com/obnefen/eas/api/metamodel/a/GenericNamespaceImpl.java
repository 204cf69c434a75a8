package com.obnefen.eas.api.metamodel.a;

public class GenericNamespaceImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.GenericNamespace {
	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
}
