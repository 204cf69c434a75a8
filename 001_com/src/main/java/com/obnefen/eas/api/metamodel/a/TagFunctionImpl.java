package com.obnefen.eas.api.metamodel.a;

public class TagFunctionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.TagFunction {
	protected java.lang.reflect.Method method;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.reflect.Method getMethod() {
		return method;
	}
	public void setMethod(java.lang.reflect.Method value) {
		this.method = value;
	}
}
