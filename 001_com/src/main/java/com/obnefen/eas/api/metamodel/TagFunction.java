package com.obnefen.eas.api.metamodel;

import java.lang.reflect.Method;

/**
 * The tag function element of the deployment model.
 */
public interface TagFunction extends ModelElement {

	public Method getMethod();

	public void setMethod(Method value);
}
