package com.obnefen.eas.api.metamodel;

/**
 * The outcome of mapping a request path: the value mapped and how the path
 * splits into servlet path and path info.
 */
public class ServletMappingResult {

	protected Object value;
	protected String path;
	protected String servletPath;
	protected String pathInfo;
	protected String queryString;
	protected String localURI;

	/**
	 * @param value       the mapped value, null if nothing matched
	 * @param path        the mapped path without query string
	 * @param servletPath the part of the path that matched the pattern
	 * @param pathInfo    the rest of the path, or null
	 * @param queryString the query string, or null
	 * @param localURI    the path as requested, with its query string
	 */
	public ServletMappingResult(Object value, String path, String servletPath, String pathInfo,
			String queryString, String localURI) {
		this.value = value;
		this.path = path;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
		this.queryString = queryString;
		this.localURI = localURI;
	}

	public Object getValue() {
		return value;
	}

	public String getPath() {
		return path;
	}

	public String getServletPath() {
		return servletPath;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getLocalURI() {
		return localURI;
	}
}
