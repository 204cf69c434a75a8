/*
 * Binds a Filter to requests by URL pattern or servlet name, along with the names of the
 * dispatchers it covers.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The filter mapping element of the deployment model.
 */
public interface FilterMapping extends ModelElement {

	public String[] getDispatchers();

	public Filter getFilter();

	public String getServletName();

	public String getUrlPattern();

	public void setDispatchers(String[] value);

	public void setFilter(Filter value);

	public void setServletName(String value);

	public void setUrlPattern(String value);
}
