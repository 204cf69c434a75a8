package com.obnefen.eas.api.metamodel;

import java.lang.reflect.Method;

public interface TagFunction extends ModelElement {

	public Method getMethod();

	public void setMethod(Method method);
}
