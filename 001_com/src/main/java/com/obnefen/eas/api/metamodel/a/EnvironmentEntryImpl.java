/*
 * Keeps an environment entry as strings and turns the value into an object only when
 * getValueAsObject is called.
 */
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
		// The value comes back unchanged when it or the type is missing, or when the type is
		// exactly "String".
		if (value == null || type == null || "String".equals(type))
			return value;
		// Character has no String constructor, so this takes the first char; an empty value gives
		// null.
		if ("Character".equals(type))
			return value.length() == 0 ? null : new Character(value.charAt(0));
		try {
			// Loads the type by name and calls its one-argument String constructor on the trimmed
			// value. For example, "java.lang.Integer" with " 42 " gives Integer 42.
			return Class.forName(type).getConstructor(new Class[] { String.class }).newInstance(new Object[] { value.trim() });
		} catch (Exception e) {
			// Any failure is rethrown as IllegalStateException naming the value and the type: an
			// unknown class, no such constructor, or a constructor that throws.
			throw new IllegalStateException("Can't convert env-entry value \"" + value + "\" to " + type + ": " + e);
		}
	}

	public void setPropertyBinding(String propertyBinding) {
		this.propertyBinding = propertyBinding;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
