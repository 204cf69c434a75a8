package com.obnefen.eas.api.service;

/**
 * Thrown when no endpoint is registered on the given address and port.
 */
public class o extends Exception {

	public o(String message) {
		super(message);
	}
}
