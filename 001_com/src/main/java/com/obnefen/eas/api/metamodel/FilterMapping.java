package com.obnefen.eas.api.metamodel;

public interface FilterMapping extends ModelElement {

	public String[] getDispatchers();

	public Filter getFilter();

	public String getServletName();

	public String getUrlPattern();

	public void setDispatchers(String[] names);

	public void setFilter(Filter filter);

	public void setServletName(String name);

	public void setUrlPattern(String name);
}
