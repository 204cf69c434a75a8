package com.obnefen.eas.api.metamodel;

/**
 * The servlet mapping element of the deployment model.
 */
public interface ServletMapping extends ModelElement {

	public String getURLPattern();

	public void setURLPattern(String value);
}
