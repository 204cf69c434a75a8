/*
 * Holds one string value, null until set, with no checks; visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.Parameter;

/**
 * Default implementation of Parameter.
 */
public class ParameterImpl extends a implements Parameter {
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
