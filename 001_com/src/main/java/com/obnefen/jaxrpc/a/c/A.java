package com.obnefen.jaxrpc.a.c;

/**
 * Writes Short values; null is written as nil.
 */
public class A extends OptionalValueWriter {

	private static final A instance = new A();

	public static A getInstance() {
		return instance;
	}

	protected A() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).shortValue());
	}
}
