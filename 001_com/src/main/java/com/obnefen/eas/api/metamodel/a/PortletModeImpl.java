/*
 * An element with no state of its own; visiting reaches only it.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortletMode;

/**
 * Default implementation of PortletMode.
 */
public class PortletModeImpl extends a implements PortletMode {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
