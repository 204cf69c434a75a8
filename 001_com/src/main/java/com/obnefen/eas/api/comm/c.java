package com.obnefen.eas.api.comm;

import java.io.Serializable;

/**
 * An invocation target given by its raw object id.
 */
public class c implements d, Serializable {

	protected byte[] objectId;

	public c(byte[] objectId) {
		this.objectId = objectId;
	}

	public byte[] toByteArray() {
		return objectId;
	}
}
