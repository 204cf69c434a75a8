/*
 * Carries the subject and body of one message to an application client's listeners, with the
 * notificator that delivered it as the event source.
 */
package com.obnefen.eas.api.clientcontainer;

import java.util.EventObject;

/**
 * A message delivered to an application client.
 */
public class MessageEvent extends EventObject {

	protected String subject;
	protected String body;

	public MessageEvent(EventNotificator source, String subject, String body) {
		super(source);
		this.subject = subject;
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
