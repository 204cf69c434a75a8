package com.obnefen.eas.api.metamodel;

public interface MessageListener extends com.obnefen.eas.api.metamodel.ModelElement {
	public javax.resource.spi.ActivationSpec getActivationSpecType();
	public java.lang.Object getMessageListenerType();
	public void setActivationSpecType(java.lang.Class aClass);
	public void setMessageListenerType(java.lang.Class aClass);
}
