/*
 * Formats values for HTTP response headers: decimal integers, GMT header dates, Set-Cookie strings
 * in either the old Expires-based style or the version 1 attribute style, and lowercase hex
 * digits. Cookie formatting picks its style from the cookie version and sends names, values,
 * domains, comments and paths through handleQuote, which quotes and escapes only values containing
 * separators or control characters.
 */
package com.obnefen.eas.http;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;

//BEWARE OF TIME ZONES - Sun formatter uses default TZ

public class HeaderUtil {
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on its
	 * first get with the GMT zone and English day and month names.
	 */
	private static final ThreadLocal headerDateFormatThreadLocal;
	/**
	 * Shared by all threads, so toOldHeaderCookie locks on it while formatting.
	 */
	static final SimpleDateFormat oldCookieFormat;
	static final byte[] HEX_DIGITS;

	static {
		final class HeaderDateFormatter extends ThreadLocal {
			protected Object initialValue() {
				SimpleDateFormat headerDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new Locale("en", "GB"));
				headerDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				return headerDateFormat;
			}
		}
		headerDateFormatThreadLocal = new HeaderDateFormatter();
		oldCookieFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);

		HEX_DIGITS = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	}

	public static String toHeaderInt(int value) {
		//TODO: Make faster?
		return new StringBuffer().append(value).toString();
	}

	private static SimpleDateFormat getHeaderDateFormat() {
		return (SimpleDateFormat) headerDateFormatThreadLocal.get();
	}

	public static synchronized String toHeaderDate(long difference) {
		return getHeaderDateFormat().format(new Date(difference));
	}

	public static synchronized Date fromHeaderDate(String headerDateString) throws ParseException {
		return getHeaderDateFormat().parse(headerDateString);
	}

	public static String toHeaderCookie(Cookie cookie, String cookieString) {
		if (cookie.getVersion() == 0) {
			return toOldHeaderCookie(cookie, cookieString);
		} else {
			return toRfcHeaderCookie(cookie, cookieString);
		}
	}

	static String toOldHeaderCookie(Cookie cookie, String cookieString) {
		StringBuffer buf = new StringBuffer(cookieString);
		buf.append(cookie.getName());
		buf.append('=');
		handleQuote(buf, cookie.getValue());
		if (cookie.getDomain() != null) {
			buf.append("; Domain=");
			handleQuote(buf, cookie.getDomain());
		}
		if (cookie.getMaxAge() >= 0) {
			buf.append("; Expires=");
			// ensuring cookie Expires is now + MaxAge
			synchronized (oldCookieFormat) {
				// Max-Age 0 yields a date ten seconds after the epoch, an expiry long past, so the
				// client drops the cookie; a negative Max-Age writes no Expires at all.
				if (cookie.getMaxAge() == 0) {
					oldCookieFormat.format(new Date(10 * 1000), buf, new FieldPosition(0));
				} else {
					// Casting to long before multiplying keeps large Max-Age values from
					// overflowing int.
					oldCookieFormat.format(new Date(System.currentTimeMillis() + ((long) (cookie.getMaxAge()) * 1000)), buf, new FieldPosition(0));
				}
			}
		}
		if (cookie.getPath() != null) {
			buf.append("; Path=");
			handleQuote(buf, cookie.getPath());
		}
		if (cookie.getSecure()) {
			buf.append("; Secure");
		}
		String res = buf.toString();
		return res;
	}

	static String toRfcHeaderCookie(Cookie cookie, String cookieString) {
		StringBuffer buf = new StringBuffer(cookieString);
		buf.append(cookie.getName());
		buf.append('=');
		handleQuote(buf, cookie.getValue());
		buf.append(';');

		buf.append("Version=1");
		if (cookie.getComment() != null) {
			buf.append(";Comment=");
			handleQuote(buf, cookie.getComment());
		}
		if (cookie.getDomain() != null) {
			buf.append(";Domain=");
			handleQuote(buf, cookie.getDomain());
		}
		if (cookie.getMaxAge() >= 0) {
			buf.append(";Max-Age=");
			buf.append(cookie.getMaxAge());
		} else {
			// A negative Max-Age marks the cookie to be discarded when the client session ends.
			buf.append(";Discard");
		}
		if (cookie.getPath() != null) {
			buf.append(";Path=");
			handleQuote(buf, cookie.getPath());
		}
		if (cookie.getSecure()) {
			buf.append(";Secure");
		}
		String res = buf.toString();
		return res;
	}

	static void handleQuote(StringBuffer buf, String value) {
		// Plain values are appended as they are, other values are quoted
		if (value == null || !needsQuoting(value)) {
			buf.append(value);
			return;
		}
		buf.append('"');
		for (int k = 0; k < value.length(); ++k) {
			char c = value.charAt(k);
			int b = c & 0xff;
			// Control characters other than tab, and DEL, are dropped; a double quote or backslash
			// gets a preceding backslash, so a"b becomes "a\"b".
			if ((b < 0x20 && b != '\t') || b == 0x7f) {
				continue;
			}
			if (b == '"' || b == '\\') {
				buf.append('\\');
			}
			buf.append(c);
		}
		buf.append('"');
	}

	private static boolean needsQuoting(String value) {
		for (int k = 0; k < value.length(); ++k) {
			// Tests only the low byte, so a character whose low byte equals a separator or control
			// value also forces quoting.
			int b = value.charAt(k) & 0xff;
			if (b < 0x20 || b == 0x7f || b == ';' || b == ',' || b == '"' || b == '\\') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes value as hex digits right-aligned in length slots, padding with '0': value 0x1f with
	 * length 4 gives 001f; digits beyond length are dropped.
	 */
	static void toHexValue(byte[] buf, int offset, int length, int value) {
		do {
			int pos = offset + (--length);
			buf[pos] = HEX_DIGITS[value & 0x0f];
			value = value >>> 4;
		} while (value != 0 && length > 0);

		while (--length >= 0) {
			buf[offset + length] = HEX_DIGITS[0];
		}
	}

	static String toHexString(byte[] b, int offset, int length) {
		byte[] hex = new byte[length * 2];
		for (int k = 0; k < length; ++k) {
			// A negative byte sign-extends, but the two-slot limit keeps only its low byte: -85
			// becomes ab.
			toHexValue(hex, 2 * k, 2, b[k + offset]);
		}
		return new String(hex);
	}
}
