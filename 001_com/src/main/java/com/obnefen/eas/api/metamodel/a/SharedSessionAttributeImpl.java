/*
 * A leaf model element that records a single Class in a plain field, which is null until
 * setAttributeClass is called. The getter returns that same Class, and accept visits only this
 * element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SharedSessionAttribute;

/**
 * Default implementation of SharedSessionAttribute.
 */
public class SharedSessionAttributeImpl extends a implements SharedSessionAttribute {
	protected Class attributeClass;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setAttributeClass(Class attributeClass) {
		this.attributeClass = attributeClass;
	}

	public Class getAttributeClass() {
		return attributeClass;
	}
}
