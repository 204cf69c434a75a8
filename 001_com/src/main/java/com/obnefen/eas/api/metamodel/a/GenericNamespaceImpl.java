/*
 * A container element with no state of its own; visiting reaches it and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.GenericNamespace;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of GenericNamespace.
 */
public class GenericNamespaceImpl extends b implements GenericNamespace {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
}
