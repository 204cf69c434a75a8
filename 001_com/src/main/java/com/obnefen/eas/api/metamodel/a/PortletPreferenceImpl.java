/*
 * Holds a read-only flag, false until set, and an array of preference values.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortletPreference;

/**
 * Default implementation of PortletPreference.
 */
public class PortletPreferenceImpl extends a implements PortletPreference {
	protected boolean readonly;
	protected String[] values;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Stores the caller's array itself, and getValues hands that same array back, so edits on
	 * either side are shared.
	 */
	public void setValues(String[] values) {
		this.values = values;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public String[] getValues() {
		return values;
	}
}
