package com.obnefen.eas.api.metamodel;

/**
 * The message listener element of the deployment model.
 */
public interface MessageListener extends ModelElement {

	public Class getActivationSpecType();

	public Class getMessageListenerType();

	public void setActivationSpecType(Class value);

	public void setMessageListenerType(Class value);
}
