package com.obnefen.eas.api.comm;

/**
 * Identifies the target of an invocation by its byte form.
 */
public interface d {

	public byte[] toByteArray();
}
