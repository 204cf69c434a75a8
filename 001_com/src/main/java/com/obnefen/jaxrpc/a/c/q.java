package com.obnefen.jaxrpc.a.c;

/**
 * Writes byte arrays as SOAP encoded base64; null is written as nil.
 */
public class q extends OptionalValueWriter {

	private static final q instance = new q();

	public static q getInstance() {
		return instance;
	}

	protected q() {
	}

	public String getValueOf(Object value) {
		return com.obnefen.jaxrpc.util.Base64Utils.byteArrayToBase64((byte[]) value);
	}
}
