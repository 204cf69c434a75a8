package com.obnefen.eas.api.metamodel;

/**
 * The parameter element of the deployment model.
 */
public interface Parameter extends ModelElement {

	public String getValue();

	public void setValue(String value);
}
