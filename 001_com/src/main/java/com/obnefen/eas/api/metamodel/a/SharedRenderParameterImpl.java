/*
 * Adds only double dispatch to the base class a. accept hands this element to the visitor and
 * visits no children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SharedRenderParameter;

/**
 * Default implementation of SharedRenderParameter.
 */
public class SharedRenderParameterImpl extends a implements SharedRenderParameter {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}
}
