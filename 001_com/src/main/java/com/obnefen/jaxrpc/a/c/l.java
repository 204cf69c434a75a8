package com.obnefen.jaxrpc.a.c;

/**
 * Writes float values in Java notation, the form the float deserializer reads back.
 */
public class l extends RequiredValueWriter {

	private static final l instance = new l();

	public static l getInstance() {
		return instance;
	}

	protected l() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).floatValue());
	}

}
