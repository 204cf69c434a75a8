package com.obnefen.jaxrpc.a.c;

/**
 * Writes Long values; null is written as nil.
 */
public class z extends OptionalValueWriter {

	private static final z instance = new z();

	public static z getInstance() {
		return instance;
	}

	protected z() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).longValue());
	}
}
