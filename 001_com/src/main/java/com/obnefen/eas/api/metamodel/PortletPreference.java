package com.obnefen.eas.api.metamodel;

public interface PortletPreference extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setReadonly(boolean flag);
	public void setValues(java.lang.String[] names);
}
