package com.obnefen.eas.api.clientcontainer;

public class MessageEvent {
	public MessageEvent(com.obnefen.eas.api.clientcontainer.EventNotificator eventNotificator, java.lang.Object value, java.lang.Object value2) {
	}
}
