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

	public void setReadonly(boolean value) {
		this.readonly = value;
	}

	public void setValues(String[] value) {
		this.values = value;
	}
}
