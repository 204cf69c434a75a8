package com.obnefen.jaxrpc.a.c;

/**
 * Writes Float values; infinities use the XML Schema forms INF and -INF, null is written as nil.
 */
public class x extends OptionalValueWriter {

	private static final x instance = new x();

	public static x getInstance() {
		return instance;
	}

	protected x() {
	}

	public String getValueOf(Object value) {
		return l.floatToXml(((Number) value).floatValue());
	}
}
