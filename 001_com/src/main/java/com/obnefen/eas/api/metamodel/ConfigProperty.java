package com.obnefen.eas.api.metamodel;

public interface ConfigProperty extends ModelElement {

	public String getBinding();

	public Class getType();

	public Object getValue();

	public void setBinding(String name);

	public void setType(Class aClass);

	public void setValue(Object value);
}
