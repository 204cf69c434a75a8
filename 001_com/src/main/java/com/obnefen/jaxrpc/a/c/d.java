package com.obnefen.jaxrpc.a.c;

/**
 * Writes BigDecimal values in plain notation, since xsd:decimal has no exponent; null is written as nil.
 */
public class d extends OptionalValueWriter {

	private static final d instance = new d();

	public static d getInstance() {
		return instance;
	}

	protected d() {
	}

	public String getValueOf(Object value) {
		return ((java.math.BigDecimal) value).toPlainString();
	}
}
