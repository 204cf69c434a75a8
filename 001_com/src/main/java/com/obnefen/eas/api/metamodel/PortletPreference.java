package com.obnefen.eas.api.metamodel;

public interface PortletPreference extends ModelElement {

	public void setReadonly(boolean flag);

	public void setValues(String[] names);
}
