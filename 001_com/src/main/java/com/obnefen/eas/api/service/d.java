package com.obnefen.eas.api.service;

/**
 * Thrown when a handler is registered for a context root that already has one.
 */
public class d extends HandlerRegistrationException {

	public d(String message) {
		super(message);
	}
}
