package com.obnefen.eas.api.clientcontainer;

public interface ObnefenAppClientMessageListener {
	public void newMessage(com.obnefen.eas.api.clientcontainer.MessageEvent messageEvent);
}
