package com.obnefen.eas.api.metamodel;

public interface FilterMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String[] getDispatchers();
	public com.obnefen.eas.api.metamodel.Filter getFilter();
	public java.lang.String getServletName();
	public java.lang.String getUrlPattern();
	public void setDispatchers(java.lang.String[] names);
	public void setFilter(com.obnefen.eas.api.metamodel.Filter filter);
	public void setServletName(java.lang.String name);
	public void setUrlPattern(java.lang.String name);
}
