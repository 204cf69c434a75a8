/*
 * Holds one activation configuration property value in a plain string field, null until set.
 * accept hands only this element to the visitor and goes no further.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ActivationConfigProperty;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of ActivationConfigProperty.
 */
public class ActivationConfigPropertyImpl extends a implements ActivationConfigProperty {
	protected String value;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
