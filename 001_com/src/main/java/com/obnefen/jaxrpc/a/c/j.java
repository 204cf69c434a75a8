/*
 * Gives the decimal text of a Number narrowed by byteValue, so an Integer 300 gives "44".
 */
package com.obnefen.jaxrpc.a.c;

/**
 * Writes byte values.
 */
public class j extends RequiredValueWriter {

	private static final j instance = new j();

	public static j getInstance() {
		return instance;
	}

	protected j() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).byteValue());
	}
}
