package com.obnefen.eas.api.metamodel;

public interface SharedSessionAttribute extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setAttributeClass(java.lang.Class aClass);
}
