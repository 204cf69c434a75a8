package com.obnefen.jaxrpc.a.c;

/**
 * Writes byte arrays as xsd:hexBinary; null is written as nil.
 */
public class g extends OptionalValueWriter {

	private static final g instance = new g();

	public static g getInstance() {
		return instance;
	}

	protected g() {
	}

	public String getValueOf(Object value) {
		return com.obnefen.jaxrpc.util.c_2.encode((byte[]) value);
	}
}
