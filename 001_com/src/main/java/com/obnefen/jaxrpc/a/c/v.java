package com.obnefen.jaxrpc.a.c;

/**
 * Writes Byte values; null is written as nil.
 */
public class v extends OptionalValueWriter {

	private static final v instance = new v();

	public static v getInstance() {
		return instance;
	}

	protected v() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).byteValue());
	}
}
