package com.obnefen.eas.api.metamodel;

public interface TagFunction extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.reflect.Method getMethod();
	public void setMethod(java.lang.reflect.Method method);
}
