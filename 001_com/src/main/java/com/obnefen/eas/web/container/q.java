/*
 * Wraps a servlet request so that code inside a nested web application sees extra parameters taken
 * from the servlet mapping result, while nearly every other call is forwarded unchanged to the
 * wrapped request. The plain and HTTP delegates, the owning web application and the mapping result
 * are fixed at construction. Parameter lookups first read a map parsed lazily from the mapping
 * result's query string, then fall back to the delegate. The protected nested getters and
 * getNestedRequestURL derive URI, path and query values from the mapping result and the
 * application's context root, while the public HTTP getters still report the delegate's own
 * values.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.ServletMappingResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

class q implements HttpServletRequest {
	private static final Category log = Category.getInstance(q.class
			.getName());

	protected final ServletRequest delegate;

	protected final HttpServletRequest httpDelegate;

	protected final EasWebApplication webApplication;

	protected final ServletMappingResult mappingResult;

	/**
	 * Stays null until the first getNestedParameterMap call and is reused afterwards. It then
	 * holds either Collections.EMPTY_MAP or a HashMap whose values are a String for a name seen
	 * once, or a String[] for a name that repeats.
	 */
	protected Map nestedParameterMap;

	protected String getLocalURI() {
		return mappingResult.getLocalURI();
	}

	protected ServletMappingResult getMappingResult() {
		return mappingResult;
	}

	/**
	 * The mapping result must be non-null because the nested getters dereference it without
	 * checking. The check runs after the fields are assigned, so a null only surfaces here as an
	 * IllegalArgumentException.
	 */
	protected q(EasWebApplication webApplication,
			ServletRequest servletRequest,
			HttpServletRequest httpServletRequest,
			ServletMappingResult mappingResult) {

		this.webApplication = webApplication;
		this.delegate = servletRequest;
		this.httpDelegate = httpServletRequest;
		this.mappingResult = mappingResult;
		if (this.mappingResult == null) {
			throw new IllegalArgumentException("Request Mappingresult is null!");
		}
	}

	public void setAttribute(String name, Object value) {
		this.delegate.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return this.delegate.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return this.delegate.getAttributeNames();
	}

	public void removeAttribute(String name) {
		this.delegate.removeAttribute(name);
	}

	public String getCharacterEncoding() {
		return this.delegate.getCharacterEncoding();
	}

	public int getContentLength() {
		return this.delegate.getContentLength();
	}

	public String getContentType() {
		return this.delegate.getContentType();
	}

	public ServletInputStream getInputStream() throws IOException {
		return this.delegate.getInputStream();
	}

	public Locale getLocale() {
		return this.delegate.getLocale();
	}

	public Enumeration getLocales() {
		return this.delegate.getLocales();
	}

	/**
	 * Drops any query part from the local URI and prefixes the context root. For example, local
	 * URI "/svc/x?a=1" with context root "/ws" gives "/ws/svc/x". A null local URI returns null.
	 */
	protected String getNestedRequestURI() {
		String localURI = getMappingResult().getLocalURI();

		if (localURI == null) {
			return null;
		}

		int pos = localURI.indexOf('?');

		if (pos != -1) {
			return getNestedContextPath() + localURI.substring(0, pos);
		}

		return getNestedContextPath() + localURI;
	}

	protected String getNestedQueryString() {
		return this.getMappingResult().getQueryString();
	}

	protected Map getNestedParameterMap() {
		Map map = nestedParameterMap;
		// Returns the cached map, so the query string is parsed at most once per wrapper.
		if (map != null) {
			return nestedParameterMap;
		}

		String queryString = getNestedQueryString();

		// A null or empty query string caches the shared immutable empty map rather than
		// allocating a new one.
		if (queryString == null || queryString.length() == 0) {

			nestedParameterMap = Collections.EMPTY_MAP;

			return nestedParameterMap;
		}

		map = new HashMap();
		nestedParameterMap = map;

		boolean more;
		// Splits the query string on '&', consuming it one pair at a time until no separator
		// remains. For example, "a=1&b=2&a=3" yields a mapped to {"1","3"} and b mapped to "2".
		do {
			more = false;

			String pair;
			int pos = queryString.indexOf('&');
			if (pos == -1) {
				pair = queryString;
				queryString = null;
			} else {
				pair = queryString.substring(0, pos);
				queryString = queryString.substring(pos + 1);
				more = true;
			}

			String name;
			String value;

			pos = pair.indexOf('=');
			// A pair without '=' keeps its name as written and gets the value "". For example,
			// "flag" maps to "". An empty segment, such as the one between "&&", becomes the name
			// "".
			if (pos == -1) {
				name = pair;
				value = "";
			} else {
				// Uses the one-argument URLDecoder.decode, which turns '+' into a space and
				// decodes %XX escapes with the platform default charset.
				name = URLDecoder.decode(pair.substring(0, pos));
				value = URLDecoder.decode(pair.substring(pos + 1));
			}

			// The first value for a name is stored as a String. A second value replaces it with a
			// two-element array, and each later value copies the existing array into one a single
			// slot longer.
			Object previousParameterValues = map.get(name);
			if (previousParameterValues == null) {
				map.put(name, value);
			} else if (previousParameterValues instanceof String) {
				map.put(name, new String[] { (String) previousParameterValues,
						value });
			} else if (previousParameterValues instanceof String[]) {
				String[] values = (String[]) previousParameterValues;
				String[] moreValues = new String[values.length + 1];
				for (int i = 0; i < values.length; i++) {
					moreValues[i] = values[i];
				}
				moreValues[values.length] = value;
				map.put(name, moreValues);
			}
		} while (more);

		return map;
	}

	/**
	 * Returns parameter from requests query string.
	 */
	protected String getNestedParameter(String key) {
		Object responseValue = getNestedParameterMap().get(key);

		if (responseValue == null) {
			return null;
		}

		if (responseValue instanceof String) {
			return (String) responseValue;
		} else if (responseValue instanceof String[]) {
			// For a repeated name, only the first value in query-string order is returned.
			return ((String[]) responseValue)[0];
		}

		return null;
	}

	public String getParameter(String key) {
		if (log.isDebugEnabled()) {
			log.debug("getParameter(" + key + ")");
		}

		// Parameters from the nested query string win over the delegate's. The delegate is asked
		// only when the name is absent here.
		String value = getNestedParameter(key);

		if (value == null) {
			return this.delegate.getParameter(key);
		}

		return value;
	}

	public Map getParameterMap() {
		if (log.isDebugEnabled()) {
			log.debug("getParameterMap");
		}

		Map m = getNestedParameterMap();
		Map m2 = this.delegate.getParameterMap();

		// With no nested parameters, the delegate's own map is returned as is. Otherwise a new map
		// is built, and nested entries overwrite delegate entries with the same key. Those nested
		// entries may carry String values beside the delegate's String[] values.
		if (m == null || m.isEmpty()) {
			return m2;
		}

		Map result = new HashMap();
		if (m2 != null) {
			result.putAll(m2);
		}
		if (m != null) {
			result.putAll(m);
		}
		return result;
	}

	public Enumeration getParameterNames() {
		if (log.isDebugEnabled()) {
			log.debug("getParameterNames");
		}

		// Names come from the merged map, so a name present in both sources is listed once.
		return com.obnefen.util.CollectionUtil.createEnumeration(getParameterMap().keySet());
	}

	protected String[] getNestedParameterValues(String key) {

		Object responseValue = getNestedParameterMap().get(key);

		if (responseValue != null) {
			if (responseValue instanceof String) {
				// Wraps a single value in a one-element array, so callers always receive an array.
				return new String[] { (String) responseValue };
			} else if (responseValue instanceof String[]) {
				return ((String[]) responseValue);
			}
		}

		return null;
	}

	public String[] getParameterValues(String key) {
		String value[] = getNestedParameterValues(key);

		if (value == null) {
			return this.delegate.getParameterValues(key);
		}

		return value;
	}

	public String getProtocol() {
		return this.delegate.getProtocol();
	}

	public BufferedReader getReader() throws IOException {
		return this.delegate.getReader();
	}

	public String getRealPath(String path) {
		return this.webApplication.getRealPath(path);
	}

	public String getRemoteAddr() {
		return this.delegate.getRemoteAddr();
	}

	public String getRemoteHost() {
		return this.delegate.getRemoteHost();
	}

	public RequestDispatcher getRequestDispatcher(String path) {

		// When the delegate is another wrapper or the container's own request for a different web
		// application, the path is resolved by this wrapper's application. In every other case the
		// delegate's dispatcher is used.
		if (this.delegate instanceof q) {

			q wrappedRequest = (q) this.delegate;

			if (!wrappedRequest.webApplication.equals(this.webApplication)) {
				return this.webApplication.getRequestDispatcher(path);
			}
		} else if (this.delegate instanceof HttpServletRequestImpl) {

			HttpServletRequestImpl impl = (HttpServletRequestImpl) this.delegate;

			if (!impl.getWebApplication().equals(this.webApplication)) {
				return this.webApplication.getRequestDispatcher(path);
			}
		}

		return this.delegate.getRequestDispatcher(path);
	}

	public String getScheme() {
		return this.delegate.getScheme();
	}

	public String getServerName() {
		return this.delegate.getServerName();
	}

	public int getServerPort() {
		return this.delegate.getServerPort();
	}

	public boolean isSecure() {
		return this.delegate.isSecure();
	}

	public void setCharacterEncoding(String encoding)
			throws UnsupportedEncodingException {
		this.delegate.setCharacterEncoding(encoding);
	}

	public String getAuthType() {
		return this.httpDelegate.getAuthType();
	}

	/**
	 * This differs from getContextPath, which reports the delegate's context path instead of this
	 * application's context root.
	 */
	protected String getNestedContextPath() {
		return this.webApplication.getContextRoot();
	}

	public String getContextPath() {
		return this.httpDelegate.getContextPath();
	}

	public Cookie[] getCookies() {
		return this.httpDelegate.getCookies();
	}

	public long getDateHeader(String name) {
		return this.httpDelegate.getDateHeader(name);
	}

	public String getHeader(String name) {
		return this.httpDelegate.getHeader(name);
	}

	public Enumeration getHeaderNames() {
		return this.httpDelegate.getHeaderNames();
	}

	public Enumeration getHeaders(String name) {
		return this.httpDelegate.getHeaders(name);
	}

	public int getIntHeader(String name) {
		return this.httpDelegate.getIntHeader(name);
	}

	public String getMethod() {
		return this.httpDelegate.getMethod();
	}

	protected String getNestedPathInfo() {
		return getMappingResult().getPathInfo();
	}

	public String getPathInfo() {
		return this.httpDelegate.getPathInfo();
	}

	public String getPathTranslated() {
		return this.httpDelegate.getPathTranslated();
	}

	public String getQueryString() {
		return this.httpDelegate.getQueryString();
	}

	public String getRemoteUser() {
		return this.httpDelegate.getRemoteUser();
	}

	public String getRequestURI() {
		return this.httpDelegate.getRequestURI();
	}

	public StringBuffer getRequestURL() {
		return this.httpDelegate.getRequestURL();
	}

	public StringBuffer getNestedRequestURL() {

		StringBuffer sb = new StringBuffer();
		sb.append(getScheme());
		sb.append("://");
		sb.append(getServerName());
		sb.append(":");
		sb.append(getServerPort());
		sb.append(getNestedRequestURI());

		return sb;
	}

	protected String getNestedServletPath() {
		return getMappingResult().getServletPath();
	}

	public String getServletPath() {
		return this.httpDelegate.getServletPath();
	}

	/**
	 * Same as getSession(true): it creates a session on the delegate when none exists.
	 */
	public HttpSession getSession() {
		return this.getSession(true);
	}

	public HttpSession getSession(boolean create) {
		return this.httpDelegate.getSession(create);
	}

	public Principal getUserPrincipal() {
		return this.httpDelegate.getUserPrincipal();
	}

	public boolean isRequestedSessionIdFromCookie() {
		return this.httpDelegate.isRequestedSessionIdFromCookie();
	}

	public boolean isRequestedSessionIdFromURL() {
		return this.httpDelegate.isRequestedSessionIdFromURL();
	}

	/**
	 * Answers through the URL-cased variant, so both forms report the same delegate value.
	 */
	public boolean isRequestedSessionIdFromUrl() {
		return isRequestedSessionIdFromURL();
	}

	public boolean isRequestedSessionIdValid() {
		return this.httpDelegate.isRequestedSessionIdValid();
	}

	public String getRequestedSessionId() {
		return this.httpDelegate.getRequestedSessionId();
	}

	public boolean isUserInRole(String role) {
		return this.httpDelegate.isUserInRole(role);
	}

	public String getServletName() {
		// Only the container's own request implementation knows the servlet name
		if (httpDelegate instanceof HttpServletRequestImpl) {
			return ((HttpServletRequestImpl) httpDelegate).getServletName();
		}

		return "";
	}

	public int getRemotePort()
	{
		return this.delegate.getRemotePort();
	}

	public String getLocalName()
	{
		return this.delegate.getLocalName();
	}

	public String getLocalAddr()
	{
		return this.delegate.getLocalAddr();
	}

	public int getLocalPort()
	{
		return this.delegate.getLocalPort();
	}

	/**
	 * Abstract callback type that derives a value from a wrapping request. Subclasses supply
	 * resolve.
	 */
	abstract static class Resolver {
		abstract Object resolve(q request);
	}
}
