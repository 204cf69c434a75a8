/*
 * Gives the decimal text of a Number narrowed by longValue, so a Double -2.7 gives "-2".
 */
package com.obnefen.jaxrpc.a.c;

/**
 * Writes long values.
 */
public class n extends RequiredValueWriter {

	private static final n instance = new n();

	public static n getInstance() {
		return instance;
	}

	protected n() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).longValue());
	}
}
