package com.obnefen.jaxrpc.a.c;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes Calendar and Date values as xsd:dateTime in UTC with milliseconds, e.g.
 * "2004-03-01T12:30:00.000Z"; null is written as nil.
 */
public class f extends OptionalValueWriter {

	private static final f instance = new f();

	public static f getInstance() {
		return instance;
	}

	protected f() {
	}

	public String getValueOf(Object value) {
		Date date = value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value;
		// SimpleDateFormat is not thread safe, so each call uses its own.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
