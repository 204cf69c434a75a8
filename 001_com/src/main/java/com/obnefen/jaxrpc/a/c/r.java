package com.obnefen.jaxrpc.a.c;

/**
 * Writes BigDecimal values of the SOAP encoded decimal type in plain notation; null is written as nil.
 */
public class r extends OptionalValueWriter {

	private static final r instance = new r();

	public static r getInstance() {
		return instance;
	}

	protected r() {
	}

	public String getValueOf(Object value) {
		return ((java.math.BigDecimal) value).toPlainString();
	}
}
