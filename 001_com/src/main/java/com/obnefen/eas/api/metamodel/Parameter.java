package com.obnefen.eas.api.metamodel;

public interface Parameter extends ModelElement {

	public String getValue();

	public void setValue(String name);
}
