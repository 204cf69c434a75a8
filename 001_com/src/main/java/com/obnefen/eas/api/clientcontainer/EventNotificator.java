package com.obnefen.eas.api.clientcontainer;

/**
 * Hands the messages an application client receives to the listeners the
 * application registered.
 */
public interface EventNotificator {

	public void registerListener(ObnefenAppClientMessageListener listener);

	public void unregisterListener(ObnefenAppClientMessageListener listener);
}
