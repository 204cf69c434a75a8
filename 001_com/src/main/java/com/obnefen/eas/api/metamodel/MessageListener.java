package com.obnefen.eas.api.metamodel;

public interface MessageListener extends ModelElement {

	public Class getActivationSpecType();

	public Class getMessageListenerType();

	public void setActivationSpecType(Class aClass);

	public void setMessageListenerType(Class aClass);
}
