package com.obnefen.jaxrpc.a.c;

/**
 * Writes BigInteger values; null is written as nil.
 */
public class e extends OptionalValueWriter {

	private static final e instance = new e();

	public static e getInstance() {
		return instance;
	}

	protected e() {
	}

	public String getValueOf(Object value) {
		return value.toString();
	}
}
