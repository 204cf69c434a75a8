package com.obnefen.eas.api.metamodel;

public interface ActivationConfigProperty extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getValue();
	public void setValue(java.lang.String name);
}
