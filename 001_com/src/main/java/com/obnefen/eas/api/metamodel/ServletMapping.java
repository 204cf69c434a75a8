package com.obnefen.eas.api.metamodel;

public interface ServletMapping extends ModelElement {

	public String getURLPattern();

	public void setURLPattern(String name);
}
