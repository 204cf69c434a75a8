package com.obnefen.eas.api.metamodel.a;

public class FilterMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.FilterMapping {
	protected java.lang.String[] dispatchers;
	protected java.util.ArrayList dispatchersList = new java.util.ArrayList();
	protected com.obnefen.eas.api.metamodel.Filter filter;
	protected java.lang.String servletName;
	protected java.lang.String urlPattern;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String[] getDispatchers() {
		return (java.lang.String[]) dispatchersList.toArray(new java.lang.String[dispatchersList.size()]);
	}
	public com.obnefen.eas.api.metamodel.Filter getFilter() {
		return filter;
	}
	public java.lang.String getServletName() {
		return servletName;
	}
	public java.lang.String getUrlPattern() {
		return urlPattern;
	}
	public void setDispatchers(java.lang.String[] value) {
		this.dispatchers = value;
	}
	public void setFilter(com.obnefen.eas.api.metamodel.Filter value) {
		this.filter = value;
	}
	public void setServletName(java.lang.String value) {
		this.servletName = value;
	}
	public void setUrlPattern(java.lang.String value) {
		this.urlPattern = value;
	}
}
