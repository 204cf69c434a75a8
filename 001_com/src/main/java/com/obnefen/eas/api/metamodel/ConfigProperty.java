package com.obnefen.eas.api.metamodel;

public interface ConfigProperty extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getBinding();
	public java.lang.Class getType();
	public java.lang.Object getValue();
	public void setBinding(java.lang.String name);
	public void setType(java.lang.Class aClass);
	public void setValue(java.lang.Object value);
}
