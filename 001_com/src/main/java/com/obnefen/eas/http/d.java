/*
 * Holds the status, headers, cookies, content type, encoding and locale of one HTTP response at a
 * time, and is reused for each response on a connection once init() has cleared it. The body goes
 * out through the connection's ResponseOutputStream, either directly through getOutputStream() or
 * through a PrintWriter that getWriter() wraps around it, and usingWriter and usingOutputStream
 * keep the two from being mixed. Whether the response is committed is decided by that stream, and
 * once it is, most setters return without any effect. sendError and sendRedirect discard the
 * buffered body, write their own status and body, and close the stream. The time taken in init()
 * feeds the access-log formatting methods.
 */
package com.obnefen.eas.http;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

import org.apache.log4j.Category;

/**
 * The response of the request being served on a connection. Status, headers and cookies are
 * kept here until the endpoint handler writes the response header; the body goes to the
 * connection's ResponseOutputStream.
 */
class d implements com.obnefen.eas.api.f.c {
	static final Category log = Category.getInstance(d.class);
	/**
	 * The encoding after init(), the fallback when the writer's encoding is not supported, and the
	 * encoding of every sendError page.
	 */
	static final String DEFAULT_ENCODING = "ISO-8859-1";
	/**
	 * Maps an Integer status code to its reason phrase. It is filled once in the static block and
	 * read only by getStatusMessage, so a code that is not listed, such as 306 or 418, is reported
	 * as "Unknown".
	 */
	static final Map statusMessages = new HashMap();

	static {
		statusMessages.put(new Integer(100), "Continue");
		statusMessages.put(new Integer(101), "Switching Protocols");
		statusMessages.put(new Integer(200), "OK");
		statusMessages.put(new Integer(201), "Created");
		statusMessages.put(new Integer(202), "Accepted");
		statusMessages.put(new Integer(203), "Non-Authoritative Information");
		statusMessages.put(new Integer(204), "No Content");
		statusMessages.put(new Integer(205), "Reset Content");
		statusMessages.put(new Integer(206), "Partial Content");
		statusMessages.put(new Integer(300), "Multiple Choices");
		statusMessages.put(new Integer(301), "Moved Permanently");
		statusMessages.put(new Integer(302), "Found");
		statusMessages.put(new Integer(303), "See Other");
		statusMessages.put(new Integer(304), "Not Modified");
		statusMessages.put(new Integer(305), "Use Proxy");
		statusMessages.put(new Integer(307), "Temporary Redirect");
		statusMessages.put(new Integer(400), "Bad Request");
		statusMessages.put(new Integer(401), "Unauthorized");
		statusMessages.put(new Integer(402), "Payment Required");
		statusMessages.put(new Integer(403), "Forbidden");
		statusMessages.put(new Integer(404), "Not Found");
		statusMessages.put(new Integer(405), "Method Not Allowed");
		statusMessages.put(new Integer(406), "Not Acceptable");
		statusMessages.put(new Integer(407), "Proxy Authentication Required");
		statusMessages.put(new Integer(408), "Request Timeout");
		statusMessages.put(new Integer(409), "Conflict");
		statusMessages.put(new Integer(410), "Gone");
		statusMessages.put(new Integer(411), "Length Required");
		statusMessages.put(new Integer(412), "Precondition Failed");
		statusMessages.put(new Integer(413), "Request Entity Too Large");
		statusMessages.put(new Integer(414), "Request-URI Too Long");
		statusMessages.put(new Integer(415), "Unsupported Media Type");
		statusMessages.put(new Integer(416), "Requested Range Not Satisfiable");
		statusMessages.put(new Integer(417), "Expectation Failed");
		statusMessages.put(new Integer(500), "Internal Server Error");
		statusMessages.put(new Integer(501), "Not Implemented");
		statusMessages.put(new Integer(502), "Bad Gateway");
		statusMessages.put(new Integer(503), "Service Unavailable");
		statusMessages.put(new Integer(504), "Gateway Timeout");
		statusMessages.put(new Integer(505), "HTTP Version Not Supported");
	}

	/**
	 * Supplies the output stream and the current request. It is kept for the life of this object,
	 * across all responses on the connection.
	 */
	private ConnectionContext connectionContext;
	private int statusCode;
	private String statusMessage;
	/**
	 * The map compares names without regard to case, so "content-language" and "Content-Language"
	 * share one entry. A value is either a String or an ArrayList of Strings.
	 */
	private Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	private ArrayList cookies = new ArrayList();
	private String contentType;
	private String characterEncoding;
	/**
	 * Set by setCharacterEncoding or by a charset parameter in setContentType. Only init() clears
	 * it, and reset() leaves it as it is.
	 */
	private boolean characterEncodingChanged;
	private Locale locale;
	private PrintWriter writer;
	private boolean usingWriter;
	private boolean usingOutputStream;
	/**
	 * Taken when init() runs; it is the time the access-log methods format.
	 */
	private Date date;

	/**
	 * Until init() runs, the scalar fields hold Java defaults: status 0, encoding null and locale
	 * null.
	 */
	d(ConnectionContext connectionContext) {
		this.connectionContext = connectionContext;
	}

	/**
	 * Clears everything left from the previous response on this connection.
	 */
	void init() {
		statusCode = 200;
		statusMessage = null;
		headers.clear();
		cookies.clear();
		contentType = null;
		characterEncoding = DEFAULT_ENCODING;
		characterEncodingChanged = false;
		// Only the field is set here; unlike setLocale, init() adds no Content-Language header.
		locale = Locale.getDefault();
		writer = null;
		usingWriter = false;
		usingOutputStream = false;
		date = new Date();
	}

	/**
	 * Marks the stream with whether the request method is HEAD before handing it out, so every
	 * body-writing path passes that flag. The comparison is case-sensitive, so "head" does not
	 * count.
	 */
	private ResponseOutputStream stream() {
		ResponseOutputStream os = connectionContext.getServletOutputStream();
		os.setHeadRequest("HEAD".equals(connectionContext.getRequest().getMethod()));
		return os;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The reason phrase sent in the status line; the standard phrase of the code unless one was
	 * set.
	 */
	public String getStatusMessage() {
		if (statusMessage != null)
			return statusMessage;
		String s = (String) statusMessages.get(new Integer(statusCode));
		if (s == null)
			return "Unknown";
		return s;
	}

	/**
	 * Clears any custom message, so the phrase follows the new code.
	 */
	public void setStatus(int sc) {
		statusCode = sc;
		statusMessage = null;
	}

	public void setStatus(int sc, String msg) {
		statusCode = sc;
		statusMessage = msg;
	}

	public void sendError(int sc) throws IOException {
		sendError(sc, null);
	}

	/**
	 * Discards the buffered body and sends a short HTML page for the error.
	 */
	public void sendError(int sc, String msg) throws IOException {
		// The check comes before any change, because bytes already sent cannot be taken back by
		// os.reset().
		if (isCommitted())
			throw new IllegalStateException("Response already committed");
		if (log.isDebugEnabled())
			log.debug("sendError " + sc + ": " + msg);
		ResponseOutputStream os = stream();
		os.reset();
		// Dropping the writer keeps prepareClose, which runs when os closes, from flushing
		// characters the writer still held into the error page.
		writer = null;
		// setStatus clears any custom message, so the title and heading show the standard phrase,
		// for example "404 Not Found", while msg appears only in the paragraph.
		setStatus(sc);
		// The field is assigned directly, so no charset parameter is parsed and the encoding field
		// is left unchanged.
		contentType = "text/html";
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML><HEAD><TITLE>");
		sb.append(sc).append(" ").append(getStatusMessage());
		sb.append("</TITLE></HEAD><BODY><H1>");
		sb.append(sc).append(" ").append(getStatusMessage());
		sb.append("</H1>");
		if (msg != null) {
			sb.append("<P>");
			// Only <, > and & are replaced; for example, "a<b" becomes "a&lt;b".
			sb.append(escape(msg));
			sb.append("</P>");
		}
		sb.append("</BODY></HTML>\r\n");
		// Characters outside ISO-8859-1 become '?', one byte each, so the byte length equals the
		// character count.
		byte[] body = sb.toString().getBytes(DEFAULT_ENCODING);
		os.setContentLength(body.length);
		os.write(body, 0, body.length);
		os.close();
	}

	/**
	 * One pass over s; a null argument would throw NullPointerException, but sendError calls it
	 * only when msg is not null.
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char ch = s.charAt(k);
			if (ch == '<')
				sb.append("&lt;");
			else if (ch == '>')
				sb.append("&gt;");
			else if (ch == '&')
				sb.append("&amp;");
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	public void sendRedirect(String location) throws IOException {
		if (isCommitted())
			throw new IllegalStateException("Response already committed");
		ResponseOutputStream os = stream();
		os.reset();
		writer = null;
		setStatus(302);
		// The location is stored as given. Headers set earlier are kept, because os.reset() clears
		// only the body.
		setHeader("Location", location);
		os.setContentLength(0);
		os.close();
	}

	// Headers

	/**
	 * Header values are either a String or, for a header added more than once, an ArrayList of
	 * Strings.
	 */
	public Map getHeaders() {
		// This is the live map: changes made through it skip the commit check and the Content-Type
		// and Content-Length routing of setHeader.
		return headers;
	}

	/**
	 * For a repeated header this gives the first value added; it gives null when the header is
	 * absent.
	 */
	public String getHeader(String name) {
		Object value = headers.get(name);
		if (value instanceof ArrayList)
			return (String) ((ArrayList) value).get(0);
		return (String) value;
	}

	public boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	/**
	 * After commit the call is silently ignored. A non-numeric or null Content-Length value
	 * throws; for example, " 12 " becomes setContentLength(12).
	 */
	public void setHeader(String name, String value) {
		if (isCommitted())
			return;
		if ("Content-Type".equalsIgnoreCase(name)) {
			setContentType(value);
			return;
		}
		if ("Content-Length".equalsIgnoreCase(name)) {
			setContentLength(Integer.parseInt(value.trim()));
			return;
		}
		// Replaces any earlier value, including a list of values, with a single String.
		headers.put(name, value);
	}

	/**
	 * Content-Type and Content-Length are never stored in the map, so old is always null for them
	 * and every add replaces the earlier value through setHeader.
	 */
	public void addHeader(String name, String value) {
		if (isCommitted())
			return;
		Object old = headers.get(name);
		if (old == null) {
			setHeader(name, value);
		}
		else if (old instanceof ArrayList) {
			((ArrayList) old).add(value);
		}
		else {
			// The second value turns the entry into a list: adding "a" and then "b" gives ["a",
			// "b"], and getHeader returns "a".
			ArrayList values = new ArrayList();
			values.add(old);
			values.add(value);
			headers.put(name, values);
		}
	}

	public void setIntHeader(String name, int value) {
		setHeader(name, HeaderUtil.toHeaderInt(value));
	}

	public void addIntHeader(String name, int value) {
		addHeader(name, HeaderUtil.toHeaderInt(value));
	}

	public void setDateHeader(String name, long date) {
		setHeader(name, HeaderUtil.toHeaderDate(date));
	}

	public void addDateHeader(String name, long date) {
		addHeader(name, HeaderUtil.toHeaderDate(date));
	}

	public List getCookies() {
		return cookies;
	}

	public void addCookie(Cookie cookie) {
		if (isCommitted())
			return;
		cookies.add(cookie);
	}

	// Content type and encoding

	public String getContentType() {
		return contentType;
	}

	/**
	 * A charset parameter in the type also sets the character encoding.
	 */
	public void setContentType(String type) {
		// A null type is ignored. The type is stored with any charset parameter it carries.
		if (isCommitted() || type == null)
			return;
		contentType = type;
		int i = type.toLowerCase().indexOf("charset=");
		// Once the writer exists, the type string is still stored, but its charset no longer
		// changes the encoding.
		if (i != -1 && !usingWriter) {
			// For example, "text/html; Charset=\"UTF-8\"; x=y" gives "\"UTF-8\"; x=y", is cut to
			// "\"UTF-8\"" at the ';', and loses its quotes to become UTF-8.
			String enc = type.substring(i + "charset=".length()).trim();
			int end = enc.indexOf(';');
			if (end != -1)
				enc = enc.substring(0, end).trim();
			// Requiring a length above 1 keeps a lone quote from being stripped to an empty name.
			if (enc.length() > 1 && enc.charAt(0) == '"' && enc.charAt(enc.length() - 1) == '"')
				enc = enc.substring(1, enc.length() - 1);
			characterEncoding = enc;
			characterEncodingChanged = true;
		}
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	/**
	 * Ignored once the writer has been obtained, as the encoding is fixed from then on.
	 */
	public void setCharacterEncoding(String encoding) {
		if (isCommitted() || usingWriter || encoding == null)
			return;
		characterEncoding = encoding;
		characterEncodingChanged = true;
	}

	/**
	 * True when the encoding was set by the application and must be named in the Content-Type
	 * header.
	 */
	public boolean isCharacterEncodingChanged() {
		return characterEncodingChanged;
	}

	/**
	 * The locale does not change the character encoding.
	 */
	public void setLocale(Locale locale) {
		if (isCommitted() || locale == null)
			return;
		this.locale = locale;
		// For example, language "en" and country "US" give "en-US". A locale with an empty
		// language keeps the field change but leaves the header as it was.
		String language = locale.getLanguage();
		if (language.length() > 0) {
			String country = locale.getCountry();
			if (country.length() > 0)
				language = language + "-" + country;
			// Put straight into the map, bypassing setHeader.
			headers.put("Content-Language", language);
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public void setContentLength(int length) {
		if (isCommitted())
			return;
		// The length goes to the stream, not into the header map.
		connectionContext.getServletOutputStream().setContentLength(length);
	}

	// Body

	public ServletOutputStream getOutputStream() throws IOException {
		// Only an earlier writer blocks this; the stream may be fetched any number of times.
		if (usingWriter)
			throw new IllegalStateException("getWriter() already called");
		usingOutputStream = true;
		return stream();
	}

	public PrintWriter getWriter() throws IOException {
		// Repeated calls return the same writer, and the encoding is fixed when it is first built.
		if (writer != null)
			return writer;
		if (usingOutputStream)
			throw new IllegalStateException("getOutputStream() already called");
		try {
			writer = new PrintWriter(new OutputStreamWriter(stream(), characterEncoding));
		}
		catch (UnsupportedEncodingException ex) {
			log.warn("Unsupported encoding " + characterEncoding + ", using " + DEFAULT_ENCODING);
			// The field is changed so that getCharacterEncoding reports what the writer actually
			// uses; characterEncodingChanged keeps its value.
			characterEncoding = DEFAULT_ENCODING;
			writer = new PrintWriter(new OutputStreamWriter(stream(), characterEncoding));
		}
		usingWriter = true;
		return writer;
	}

	public void setBufferSize(int size) {
		connectionContext.getServletOutputStream().setBufferSize(size);
	}

	public int getBufferSize() {
		return connectionContext.getServletOutputStream().getBufferSize();
	}

	public void flushBuffer() throws IOException {
		// The writer is flushed first so its characters reach the stream before the stream
		// flushes.
		if (writer != null)
			writer.flush();
		stream().flush();
	}

	/**
	 * Characters still held by a dropped writer are lost, and getWriter then builds a new one.
	 * usingOutputStream is left as it is, so after getOutputStream a writer is still refused.
	 */
	public void resetBuffer() {
		connectionContext.getServletOutputStream().reset();
		if (usingWriter) {
			writer = null;
			usingWriter = false;
		}
	}

	/**
	 * Clears status, headers, cookies and the buffered body.
	 */
	public void reset() {
		// No commit check is made here. Encoding, locale and characterEncodingChanged survive, but
		// the Content-Language header from setLocale is cleared.
		resetBuffer();
		statusCode = 200;
		statusMessage = null;
		headers.clear();
		cookies.clear();
		contentType = null;
		// After this, either body form may be chosen again.
		usingOutputStream = false;
	}

	public boolean isCommitted() {
		return connectionContext.getServletOutputStream().isCommitted();
	}

	/**
	 * Called by the output stream when it closes: characters still held by the writer are
	 * pushed into the stream first.
	 */
	void prepareClose() {
		if (writer != null) {
			// The field is cleared before flushing, so a nested call made during the flush finds
			// no writer and does nothing.
			PrintWriter w = writer;
			writer = null;
			w.flush();
		}
	}

	// Access log

	/**
	 * Time the request was received, in the common log format "dd/MMM/yyyy:HH:mm:ss".
	 */
	String getAccessLogDate() {
		// A new formatter is made on each call because SimpleDateFormat instances are not safe to
		// share between threads. Locale.US keeps the month abbreviation in English whatever the
		// default locale is.
		return new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * Offset of the local time zone from GMT, as "+hhmm" or "-hhmm".
	 */
	String getTimezone() {
		// The "Z" pattern gives a form such as "+0100", for the offset in force at the time stored
		// in date.
		return new SimpleDateFormat("Z", Locale.US).format(date);
	}
}
