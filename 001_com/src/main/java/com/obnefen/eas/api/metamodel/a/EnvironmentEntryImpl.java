package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of EnvironmentEntry.
 */
public class EnvironmentEntryImpl extends a implements EnvironmentEntry {
	protected String propertyBinding;
	protected String type;
	protected String value;
	protected Object valueAsObject;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getPropertyBinding() {
		return propertyBinding;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public Object getValueAsObject() {
		return valueAsObject;
	}

	public void setPropertyBinding(String value) {
		this.propertyBinding = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
