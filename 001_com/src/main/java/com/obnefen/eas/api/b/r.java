package com.obnefen.eas.api.b;

/**
 * Thrown when a replica space cannot store, read or copy its bindings.
 */
public class r extends java.rmi.RemoteException {

	public r(String message) {
		super(message);
	}
}
