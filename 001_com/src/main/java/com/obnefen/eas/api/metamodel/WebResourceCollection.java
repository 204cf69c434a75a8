package com.obnefen.eas.api.metamodel;

public interface WebResourceCollection extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String[] getHttpMethods();
	public java.lang.String[] getUrlPatterns();
	public void setHttpMethods(java.lang.String[] names);
	public void setUrlPatterns(java.lang.String[] names);
}
