package com.obnefen.eas.api.metamodel;

/**
 * The web resource collection element of the deployment model.
 */
public interface WebResourceCollection extends ModelElement {

	public String[] getHttpMethods();

	public String[] getUrlPatterns();

	public void setHttpMethods(String[] value);

	public void setUrlPatterns(String[] value);
}
