package com.obnefen.eas.api.service;

/**
 * Thrown when an HTTP handler cannot be registered or unregistered for a
 * context path.
 */
public class HandlerRegistrationException extends Exception {

	public HandlerRegistrationException(String message) {
		super(message);
	}
}
