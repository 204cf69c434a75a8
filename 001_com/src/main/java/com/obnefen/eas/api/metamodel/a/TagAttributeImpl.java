/*
 * A leaf model element that holds three boolean flags and a Class, each in a plain field with its
 * own getter and setter. The flags start false and the type starts null until set, and accept
 * passes only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TagAttribute;

/**
 * Default implementation of TagAttribute.
 */
public class TagAttributeImpl extends a implements TagAttribute {
	protected boolean fragment;
	protected boolean rtExprValue;
	protected boolean required;
	protected Class type;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * This getter uses a get prefix where isFragment uses is, but both simply return their field.
	 */
	public boolean getRTExprValue() {
		return rtExprValue;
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

	public void setFragment(boolean fragment) {
		this.fragment = fragment;
	}

	public void setRTExprValue(boolean rtExprValue) {
		this.rtExprValue = rtExprValue;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setType(Class type) {
		this.type = type;
	}
}
