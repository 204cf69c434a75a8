package com.obnefen.eas.api.metamodel;

/**
 * The portlet preference element of the deployment model.
 */
public interface PortletPreference extends ModelElement {

	public void setReadonly(boolean value);

	public void setValues(String[] value);

	public boolean isReadonly();

	public String[] getValues();
}
