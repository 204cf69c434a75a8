package com.obnefen.eas.api.metamodel;

public interface EventDefinition extends com.obnefen.eas.api.metamodel.ModelElement {
	public void setEventClass(java.lang.Class aClass);
}
