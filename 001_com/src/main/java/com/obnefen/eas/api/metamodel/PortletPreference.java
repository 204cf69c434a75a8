package com.obnefen.eas.api.metamodel;

/**
 * The portlet preference element of the deployment model.
 */
public interface PortletPreference extends ModelElement {

	public void setReadonly(boolean readonly);

	public void setValues(String[] values);
}
