package com.obnefen.jaxrpc.a.c;

/**
 * Writes URI values; null is written as nil.
 */
public class t extends OptionalValueWriter {

	private static final t instance = new t();

	public static t getInstance() {
		return instance;
	}

	protected t() {
	}

	public String getValueOf(Object value) {
		return value.toString();
	}
}
