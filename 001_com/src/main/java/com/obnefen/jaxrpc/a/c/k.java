package com.obnefen.jaxrpc.a.c;

/**
 * Writes double values; infinities use the XML Schema forms INF and -INF.
 */
public class k extends RequiredValueWriter {

	private static final k instance = new k();

	public static k getInstance() {
		return instance;
	}

	protected k() {
	}

	public String getValueOf(Object value) {
		return k.doubleToXml(((Number) value).doubleValue());
	}

	/**
	 * The XML Schema form of the value: NaN, INF and -INF for the special values, else the Java
	 * form, e.g. 1.5 or 1.0E10.
	 */
	static String doubleToXml(double v) {
		if (Double.isNaN(v))
			return "NaN";
		if (v == Double.POSITIVE_INFINITY)
			return "INF";
		if (v == Double.NEGATIVE_INFINITY)
			return "-INF";
		return String.valueOf(v);
	}
}
