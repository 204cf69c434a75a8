package com.obnefen.eas.api.metamodel;

/**
 * The environment entry element of the deployment model.
 */
public interface EnvironmentEntry extends ModelElement {

	public String getPropertyBinding();

	public String getType();

	public String getValue();

	public Object getValueAsObject();

	public void setPropertyBinding(String value);

	public void setType(String value);

	public void setValue(String value);
}
