package com.obnefen.jaxrpc.a.c;

/**
 * Writes Integer values; null is written as nil.
 */
public class y extends OptionalValueWriter {

	private static final y instance = new y();

	public static y getInstance() {
		return instance;
	}

	protected y() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).intValue());
	}
}
