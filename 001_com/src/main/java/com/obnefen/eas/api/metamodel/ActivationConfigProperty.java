package com.obnefen.eas.api.metamodel;

public interface ActivationConfigProperty extends ModelElement {

	public String getValue();

	public void setValue(String name);
}
