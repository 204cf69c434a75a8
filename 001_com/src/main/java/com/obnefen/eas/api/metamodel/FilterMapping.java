package com.obnefen.eas.api.metamodel;

public interface FilterMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String[] getDispatchers();
	public java.lang.String getFilter();
	public boolean getServletName();
	public java.lang.String getUrlPattern();
	public void setDispatchers(java.lang.String[] names);
	public void setFilter(com.obnefen.eas.api.metamodel.Filter filter);
	public void setServletName(java.lang.String name);
	public void setUrlPattern(java.lang.String name);
}
