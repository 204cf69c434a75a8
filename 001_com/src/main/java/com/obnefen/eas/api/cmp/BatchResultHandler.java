package com.obnefen.eas.api.cmp;

/**
 * Learns the update count of a batched statement.
 */
public interface BatchResultHandler {

	public void handleResult(int value);
}
