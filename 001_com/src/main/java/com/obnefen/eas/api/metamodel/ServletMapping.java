package com.obnefen.eas.api.metamodel;

public interface ServletMapping extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getURLPattern();
	public void setURLPattern(java.lang.String name);
}
