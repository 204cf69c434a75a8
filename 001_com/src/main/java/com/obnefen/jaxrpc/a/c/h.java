package com.obnefen.jaxrpc.a.c;

/**
 * Writes boolean values as "true" or "false".
 */
public class h extends RequiredValueWriter {

	private static final h instance = new h();

	public static h getInstance() {
		return instance;
	}

	protected h() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Boolean) value).booleanValue());
	}
}
