package com.obnefen.jaxrpc.a.c;

/**
 * Writes Double values in Java notation, the form the deserializer reads back; null is written
 * as nil.
 */
public class w extends OptionalValueWriter {

	private static final w instance = new w();

	public static w getInstance() {
		return instance;
	}

	protected w() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).doubleValue());
	}
}
