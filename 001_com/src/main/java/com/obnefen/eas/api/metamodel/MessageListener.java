package com.obnefen.eas.api.metamodel;

/**
 * The message listener element of the deployment model.
 */
public interface MessageListener extends ModelElement {

	public Class getActivationSpecType();

	public Class getMessageListenerType();

	public void setActivationSpecType(Class activationSpecType);

	public void setMessageListenerType(Class messageListenerType);
}
