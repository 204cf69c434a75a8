package com.obnefen.eas.api.metamodel;

/**
 * The config property element of the deployment model.
 */
public interface ConfigProperty extends ModelElement {

	public String getBinding();

	public Class getType();

	public Object getValue();

	public void setBinding(String binding);

	public void setType(Class type);

	public void setValue(Object value);
}
