package com.obnefen.jaxrpc.a.c;

/**
 * Writes Boolean values as "true" or "false"; null is written as nil.
 */
public class u extends OptionalValueWriter {

	private static final u instance = new u();

	public static u getInstance() {
		return instance;
	}

	protected u() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Boolean) value).booleanValue());
	}
}
