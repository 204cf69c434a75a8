package com.obnefen.eas.api.metamodel;

/**
 * The filter element of the deployment model.
 */
public interface Filter extends Namespace {

	public Class getFilterClass();

	public void setDisplayName(String displayName);

	public void setFilterClass(Class filterClass);

	public void setIcon(String icon);
}
