package com.obnefen.eas.api.b;

/**
 * Knows the server that runs the current transaction.
 */
public interface x {

	public t getServerInfo();
}
