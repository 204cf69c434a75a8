package com.obnefen.jaxrpc.a.c;

/**
 * Writes Float values in Java notation, the form the deserializer reads back; null is written
 * as nil.
 */
public class x extends OptionalValueWriter {

	private static final x instance = new x();

	public static x getInstance() {
		return instance;
	}

	protected x() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).floatValue());
	}
}
