/*
 * Adds only double dispatch to the base class a. accept passes this element to the visitor and
 * visits no children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.WindowState;

/**
 * Default implementation of WindowState.
 */
public class WindowStateImpl extends a implements WindowState {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
