package com.obnefen.jaxrpc.a.c;

/**
 * Writes float values; infinities use the XML Schema forms INF and -INF.
 */
public class l extends RequiredValueWriter {

	private static final l instance = new l();

	public static l getInstance() {
		return instance;
	}

	protected l() {
	}

	public String getValueOf(Object value) {
		return l.floatToXml(((Number) value).floatValue());
	}

	/**
	 * The XML Schema form of the value: NaN, INF and -INF for the special values, else the Java
	 * form, e.g. 1.5 or 1.0E10.
	 */
	static String floatToXml(float v) {
		if (Float.isNaN(v))
			return "NaN";
		if (v == Float.POSITIVE_INFINITY)
			return "INF";
		if (v == Float.NEGATIVE_INFINITY)
			return "-INF";
		return String.valueOf(v);
	}
}
