package com.obnefen.eas.api.clientcontainer;

public class MessageEvent {
	public MessageEvent(com.obnefen.eas.client.MessagePoller messagePoller, java.lang.Object value, java.lang.Object value2) {
	}
}
