package com.obnefen.eas.api.metamodel;

/**
 * The filter mapping element of the deployment model.
 */
public interface FilterMapping extends ModelElement {

	public String[] getDispatchers();

	public Filter getFilter();

	public String getServletName();

	public String getUrlPattern();

	public void setDispatchers(String[] dispatchers);

	public void setFilter(Filter filter);

	public void setServletName(String servletName);

	public void setUrlPattern(String urlPattern);
}
