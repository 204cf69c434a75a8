package com.obnefen.eas.api.metamodel;

public interface TagValidator extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addInitParam(java.lang.String name, java.lang.String name2);
	public java.util.Map getInitParams();
	public java.lang.Class getValidatorClass();
	public void setValidatorClass(java.lang.Class aClass);
}
