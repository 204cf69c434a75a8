package com.obnefen.jaxrpc.a.c;

/**
 * Writes byte arrays as xsd:base64Binary; null is written as nil.
 */
public class b extends OptionalValueWriter {

	private static final b instance = new b();

	public static b getInstance() {
		return instance;
	}

	protected b() {
	}

	public String getValueOf(Object value) {
		return com.obnefen.jaxrpc.util.Base64Utils.byteArrayToBase64((byte[]) value);
	}
}
