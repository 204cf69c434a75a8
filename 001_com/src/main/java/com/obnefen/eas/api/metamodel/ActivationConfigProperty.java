package com.obnefen.eas.api.metamodel;

/**
 * The activation config property element of the deployment model.
 */
public interface ActivationConfigProperty extends ModelElement {

	public String getValue();

	public void setValue(String value);
}
