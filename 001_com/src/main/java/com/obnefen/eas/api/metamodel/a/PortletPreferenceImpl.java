package com.obnefen.eas.api.metamodel.a;

public class PortletPreferenceImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.PortletPreference {
	protected boolean readonly;
	protected java.lang.String[] values;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setReadonly(boolean value) {
		this.readonly = value;
	}
	public void setValues(java.lang.String[] value) {
		this.values = value;
	}
}
