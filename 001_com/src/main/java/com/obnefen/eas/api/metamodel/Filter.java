package com.obnefen.eas.api.metamodel;

/**
 * The filter element of the deployment model.
 */
public interface Filter extends Namespace {

	public Class getFilterClass();

	public void setDisplayName(String value);

	public void setFilterClass(Class value);

	public void setIcon(String value);

	public String getDisplayName();

	public String getIcon();
}
