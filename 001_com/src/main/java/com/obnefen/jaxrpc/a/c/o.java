/*
 * Gives the decimal text of a Number narrowed by shortValue, so an Integer 40000 gives "-25536".
 */
package com.obnefen.jaxrpc.a.c;

/**
 * Writes short values.
 */
public class o extends RequiredValueWriter {

	private static final o instance = new o();

	public static o getInstance() {
		return instance;
	}

	protected o() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).shortValue());
	}
}
