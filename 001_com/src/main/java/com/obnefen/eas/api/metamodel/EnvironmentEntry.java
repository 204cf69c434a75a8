package com.obnefen.eas.api.metamodel;

public interface EnvironmentEntry extends ModelElement {

	public String getPropertyBinding();

	public String getType();

	public String getValue();

	public Object getValueAsObject();

	public void setPropertyBinding(String name);

	public void setType(String name);

	public void setValue(String name);
}
