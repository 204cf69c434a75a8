/*
 * Declares a request-like contract: servlet-style request, header, locale, session and connection
 * queries plus an attribute store, together with setters for method, remote user and request URI
 * and adders for headers and cookies, so an implementation can be both read and altered.
 */
package com.obnefen.eas.api.f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;

public interface b {

	/**
	 * Unlike the servlet request API, setting and removing an attribute return an Object rather
	 * than nothing; what that object holds depends on the implementation.
	 */
	public abstract Object setAttribute(String name, Object value);

	public abstract Object getAttribute(String name);

	public abstract Enumeration getAttributeNames();

	public abstract Object removeAttribute(String name);

	public abstract String getCharacterEncoding();

	public abstract int getContentLength();

	public abstract String getContentType();

	public abstract ServletInputStream getInputStream() throws IOException;

	public abstract Locale getLocale();

	public abstract Enumeration getLocales();

	public abstract String getParameter(String name);

	public abstract Map getParameterMap();

	public abstract Enumeration getParameterNames();

	public abstract String[] getParameterValues(String name);

	public abstract String getProtocol();

	public abstract boolean isProtocol(int major, int minor);

	public abstract BufferedReader getReader() throws IOException;

	public abstract String getRemoteAddr();

	public abstract String getRemoteHost();

	public abstract String getScheme();

	public abstract String getServerName();

	public abstract int getServerPort();

	public abstract boolean isSecure();

	public abstract void setCharacterEncoding(String encoding) throws UnsupportedEncodingException;

	public abstract String getAuthType();

	public abstract String getContextPath();

	public abstract Cookie[] getCookies();

	/**
	 * Cookies and headers can be added here, so what getCookies, getHeader or getHeaderNames
	 * report depends on how the implementation merges these additions with what came in.
	 */
	public abstract void addCookie(Cookie cookie);

	public abstract long getDateHeader(String name);

	public abstract String getHeader(String name);

	public abstract Enumeration getHeaderNames();

	public abstract Enumeration getHeaders(String name);

	public abstract int getIntHeader(String name);

	public abstract void addHeader(String name, String value);

	public abstract String getMethod();

	/**
	 * Method, remote user and request URI are writable as well as readable, which the servlet
	 * request API does not offer.
	 */
	public abstract void setMethod(String method);

	public abstract String getQueryString();

	public abstract String getRemoteUser();

	public abstract void setRemoteUser(String remoteUser);

	public abstract String getRequestURI();

	public abstract void setRequestURI(String requestURI);

	public abstract StringBuffer getRequestURL();

	public abstract String getRequestedSessionId();

	public abstract boolean isRequestedSessionIdFromCookie();

	/**
	 * Both spellings, FromURL and FromUrl, are declared, mirroring the servlet API, where the
	 * lowercase form is the deprecated alias.
	 */
	public abstract boolean isRequestedSessionIdFromURL();

	public abstract boolean isRequestedSessionIdFromUrl();

	public abstract boolean isRequestedSessionIdValid();

	public abstract String getSessionId();

	public abstract int getRemotePort();

	public abstract String getLocalName();

	public abstract String getLocalAddr();

	public abstract int getLocalPort();

	/**
	 * Returns the headers gathered into one object of type com.obnefen.util.c, beside the
	 * name-based header getters above.
	 */
	public abstract com.obnefen.util.c getHeaderMap();
}
