/*
 * Declares the response side of an HTTP exchange as the handlers of a context root write it:
 * status, headers, cookies, content type, encoding, locale, and the body streams with their
 * buffer. Beside the setters it has getters for the status code, status message, headers and
 * cookies, so code that runs after a handler can read back what was set.
 */
package com.obnefen.eas.api.f;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

/**
 * The response to an HTTP request, as the HTTP handlers write it.
 */
public interface c {

	public int getStatusCode();

	public String getStatusMessage();

	public void setStatus(int code);

	public void setStatus(int code, String message);

	public void sendError(int code) throws IOException;

	public void sendError(int code, String message) throws IOException;

	public void sendRedirect(String location) throws IOException;

	/**
	 * The headers come back as a raw map whose key and value types the interface does not fix, so
	 * callers must cast what they read.
	 */
	public Map getHeaders();

	public String getHeader(String name);

	public boolean containsHeader(String name);

	public void setHeader(String name, String value);

	public void addHeader(String name, String value);

	public void setIntHeader(String name, int value);

	public void addIntHeader(String name, int value);

	public void setDateHeader(String name, long date);

	public void addDateHeader(String name, long date);

	public List getCookies();

	public void addCookie(Cookie cookie);

	public String getContentType();

	public void setContentType(String type);

	public String getCharacterEncoding();

	public void setCharacterEncoding(String charset);

	/**
	 * Whether the character encoding was set explicitly.
	 */
	public boolean isCharacterEncodingChanged();

	public void setLocale(Locale locale);

	public Locale getLocale();

	public void setContentLength(int length);

	public ServletOutputStream getOutputStream() throws IOException;

	public PrintWriter getWriter() throws IOException;

	public void setBufferSize(int size);

	public int getBufferSize();

	public void flushBuffer() throws IOException;

	public void resetBuffer();

	public void reset();

	public boolean isCommitted();
}
