package com.obnefen.eas.api.metamodel;

public interface SharedSessionAttribute extends ModelElement {

	public void setAttributeClass(Class aClass);
}
