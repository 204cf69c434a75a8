package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TagAttribute;

/**
 * Default implementation of TagAttribute.
 */
public class TagAttributeImpl extends a implements TagAttribute {
	protected boolean fragment;
	protected boolean rTExprValue;
	protected boolean required;
	protected Class type;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public boolean getRTExprValue() {
		return rTExprValue;
	}

	public boolean getRequired() {
		return required;
	}

	public Class getType() {
		return type;
	}

	public boolean isFragment() {
		return fragment;
	}

	public void setFragment(boolean value) {
		this.fragment = value;
	}

	public void setRTExprValue(boolean value) {
		this.rTExprValue = value;
	}

	public void setRequired(boolean value) {
		this.required = value;
	}

	public void setType(Class value) {
		this.type = value;
	}
}
