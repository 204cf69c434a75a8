package com.obnefen.jaxrpc.a.c;

/**
 * Writes Double values; infinities use the XML Schema forms INF and -INF, null is written as nil.
 */
public class w extends OptionalValueWriter {

	private static final w instance = new w();

	public static w getInstance() {
		return instance;
	}

	protected w() {
	}

	public String getValueOf(Object value) {
		return k.doubleToXml(((Number) value).doubleValue());
	}
}
