package com.obnefen.eas.api.clientcontainer;

import java.util.EventListener;

/**
 * Implemented by application clients that want to receive the messages the
 * administrator publishes.
 */
public interface ObnefenAppClientMessageListener extends EventListener {

	public void newMessage(MessageEvent event);
}
