package com.obnefen.eas.api.metamodel;

public interface MessageListener extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.Class getActivationSpecType();
	public java.lang.Class getMessageListenerType();
	public void setActivationSpecType(java.lang.Class aClass);
	public void setMessageListenerType(java.lang.Class aClass);
}
