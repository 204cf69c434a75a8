/*
 * Stores one reflected java.lang.reflect.Method by reference, so getMethod returns the same object
 * that setMethod was given. accept visits no children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.TagFunction;

import java.lang.reflect.Method;

/**
 * Default implementation of TagFunction.
 */
public class TagFunctionImpl extends a implements TagFunction {
	protected Method method;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}
}
