package com.obnefen.eas.api.metamodel;

public interface EventDefinition extends ModelElement {

	public void setEventClass(Class aClass);
}
