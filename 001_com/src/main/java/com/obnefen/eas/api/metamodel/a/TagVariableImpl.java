/*
 * A leaf element that keeps an alias, a name taken from an attribute, a declare flag, an int scope
 * and a variable Class, each in a plain field. Strings and the Class start null and the flag
 * starts false until set. accept passes only this element to the visitor.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TagVariable;

/**
 * Default implementation of TagVariable.
 */
public class TagVariableImpl extends a implements TagVariable {
	protected String alias;
	protected boolean declare;
	protected String nameFromAttribute;
	/**
	 * Stored exactly as given, with no range check in this class, and it reads 0 until setScope is
	 * called.
	 */
	protected int scope;
	protected Class variableClass;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getAlias() {
		return alias;
	}

	public boolean getDeclare() {
		return declare;
	}

	public String getNameFromAttribute() {
		return nameFromAttribute;
	}

	public int getScope() {
		return scope;
	}

	public Class getVariableClass() {
		return variableClass;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDeclare(boolean declare) {
		this.declare = declare;
	}

	public void setNameFromAttribute(String nameFromAttribute) {
		this.nameFromAttribute = nameFromAttribute;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public void setVariableClass(Class variableClass) {
		this.variableClass = variableClass;
	}
}
