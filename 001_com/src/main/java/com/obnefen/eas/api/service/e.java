package com.obnefen.eas.api.service;

/**
 * Thrown when an endpoint is registered on an address and port that another
 * endpoint already uses.
 */
public class e extends Exception {

	public e(String message) {
		super(message);
	}
}
