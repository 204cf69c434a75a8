package com.obnefen.eas.api.clientcontainer;

import java.io.Serializable;

/**
 * A message for application clients. Without receivers it goes to every
 * client. System messages are handled by the client container itself and not
 * handed to the application's listeners.
 */
public class d implements Serializable {

	protected boolean systemMessage;
	protected String subject;
	protected String body;
	protected String[] receivers;

	public d(boolean systemMessage, String subject, String body) {
		this(systemMessage, subject, body, null);
	}

	public d(boolean systemMessage, String subject, String body, String[] receivers) {
		this.systemMessage = systemMessage;
		this.subject = subject;
		this.body = body;
		this.receivers = receivers;
	}

	public boolean isSystemMessage() {
		return systemMessage;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String[] getReceivers() {
		return receivers;
	}

	public boolean isBroadcastMessage() {
		return receivers == null || receivers.length == 0;
	}

	public boolean isClientReceiver(String id) {
		if (receivers == null)
			return false;
		for (int i = 0; i < receivers.length; i++)
			if (receivers[i].equals(id))
				return true;
		return false;
	}
}
