package com.obnefen.eas.api.metamodel;

public interface WebResourceCollection extends ModelElement {

	public String[] getHttpMethods();

	public String[] getUrlPatterns();

	public void setHttpMethods(String[] names);

	public void setUrlPatterns(String[] names);
}
