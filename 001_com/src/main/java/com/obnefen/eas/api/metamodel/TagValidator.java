package com.obnefen.eas.api.metamodel;

import java.util.Map;

/**
 * The tag validator element of the deployment model.
 */
public interface TagValidator extends ModelElement {

	public void addInitParam(String name, String value);

	public Map getInitParams();

	public Class getValidatorClass();

	public void setValidatorClass(Class value);
}
