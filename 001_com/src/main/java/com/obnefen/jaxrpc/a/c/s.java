package com.obnefen.jaxrpc.a.c;

/**
 * Writes String values as they are; the XML writer escapes them. Null is written as nil.
 */
public class s extends OptionalValueWriter {

	private static final s instance = new s();

	public static s getInstance() {
		return instance;
	}

	protected s() {
	}

	public String getValueOf(Object value) {
		return value.toString();
	}
}
