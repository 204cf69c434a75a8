package com.obnefen.eas.api.management.servermodel;

import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Notification sent by the managed objects; its source is the object name of
 * the sender, so it can be passed to remote listeners.
 */
public class ObnefenNotification extends Notification {

	public ObnefenNotification(String type, ObjectName source, long sequenceNumber, String message) {
		super(type, source, sequenceNumber, System.currentTimeMillis(), message);
	}
}
