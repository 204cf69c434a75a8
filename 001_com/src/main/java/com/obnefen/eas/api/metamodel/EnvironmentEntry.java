package com.obnefen.eas.api.metamodel;

public interface EnvironmentEntry extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getPropertyBinding();
	public java.lang.String getType();
	public java.lang.String getValue();
	public java.lang.Object getValueAsObject();
	public void setPropertyBinding(java.lang.String name);
	public void setType(java.lang.String name);
	public void setValue(java.lang.String name);
}
