/*
 * Gives the decimal text of a Number narrowed by intValue, so a Double 3.9 gives "3".
 */
package com.obnefen.jaxrpc.a.c;

/**
 * Writes int values.
 */
public class m extends RequiredValueWriter {

	private static final m instance = new m();

	public static m getInstance() {
		return instance;
	}

	protected m() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).intValue());
	}
}
