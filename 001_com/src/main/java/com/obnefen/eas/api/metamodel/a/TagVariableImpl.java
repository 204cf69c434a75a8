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

	public void setAlias(String value) {
		this.alias = value;
	}

	public void setDeclare(boolean value) {
		this.declare = value;
	}

	public void setNameFromAttribute(String value) {
		this.nameFromAttribute = value;
	}

	public void setScope(int value) {
		this.scope = value;
	}

	public void setVariableClass(Class value) {
		this.variableClass = value;
	}
}
