package com.obnefen.jaxrpc.a.c;

/**
 * Writes double values in Java notation, the form the double deserializer reads back.
 */
public class k extends RequiredValueWriter {

	private static final k instance = new k();

	public static k getInstance() {
		return instance;
	}

	protected k() {
	}

	public String getValueOf(Object value) {
		return String.valueOf(((Number) value).doubleValue());
	}

}
