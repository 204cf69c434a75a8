/*
 * Maps a request URI to the value registered for the servlet URL pattern that fits it. The query
 * string is removed first. Patterns are sorted into four stores: exact paths, path prefixes,
 * extensions and a single default. map returns one winner, tried in the order exact, longest
 * prefix, extension, default. mapAll walks the raw patterns in first-added order and returns one
 * result for every pattern that fits. Both lookups read the same tables and pattern list, so
 * addMapping must have filled them first.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ServletMapper;
import com.obnefen.eas.api.metamodel.ServletMappingResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Servlet URL pattern matching as laid down by the servlet specification.
 * A pattern added twice keeps the later value.
 */
public class DefaultServletMapper implements ServletMapper {

	protected HashMap exactMappings = new HashMap();
	protected HashMap prefixMappings = new HashMap();
	protected HashMap extensionMappings = new HashMap();
	protected Object defaultMapping;
	protected ArrayList patterns = new ArrayList();

	/**
	 * A null pattern is rejected. A null value is stored, but map treats it as no match and falls
	 * through to the later rules.
	 */
	public void addMapping(String urlPattern, Object value) {
		if (urlPattern == null)
			throw new IllegalArgumentException("null url pattern");
		if (urlPattern.equals("/"))
			defaultMapping = value;
		else if (urlPattern.startsWith("*."))
			extensionMappings.put(urlPattern.substring(2), value);
		else if (urlPattern.equals("/*"))
			prefixMappings.put("", value);
		else if (urlPattern.startsWith("/") && urlPattern.endsWith("/*"))
			prefixMappings.put(urlPattern.substring(0, urlPattern.length() - 2), value);
		else
			exactMappings.put(urlPattern.startsWith("/") ? urlPattern : "/" + urlPattern, value);
		// The raw pattern is kept only once, in first-added order. Adding it again replaces the
		// table value but keeps its original position.
		if (!patterns.contains(urlPattern))
			patterns.add(urlPattern);
	}

	public ServletMappingResult map(String localURI) {
		String path = stripQuery(localURI);
		String query = queryOf(localURI);

		// An exact match wins outright: the servlet path is the whole path and there is no path
		// info.
		Object value = exactMappings.get(path);
		if (value != null)
			return new ServletMappingResult(value, path, path, null, query, localURI);

		// longest path prefix first
		String prefix = path;
		while (true) {
			value = prefixMappings.get(prefix);
			if (value != null)
				return new ServletMappingResult(value, path, prefix, pathInfo(path, prefix), query, localURI);
			if (prefix.length() == 0)
				break;
			int slash = prefix.lastIndexOf('/');
			prefix = slash < 0 ? "" : prefix.substring(0, slash);
		}

		String extension = extensionOf(path);
		if (extension != null) {
			value = extensionMappings.get(extension);
			if (value != null)
				return new ServletMappingResult(value, path, path, null, query, localURI);
		}

		// A result object is always returned. Its value is null when "/" was never added.
		return new ServletMappingResult(defaultMapping, path, path, null, query, localURI);
	}

	public ServletMappingResult[] mapAll(String localURI) {
		String path = stripQuery(localURI);
		String query = queryOf(localURI);
		String extension = extensionOf(path);
		ArrayList result = new ArrayList();

		for (int i = 0; i < patterns.size(); i++) {
			String pattern = (String) patterns.get(i);
			if (pattern.equals("/")) {
				result.add(new ServletMappingResult(defaultMapping, path, path, null, query, localURI));
			} else if (pattern.startsWith("*.")) {
				if (pattern.substring(2).equals(extension))
					result.add(new ServletMappingResult(extensionMappings.get(extension), path, path, null, query, localURI));
			} else if (pattern.endsWith("/*")) {
				String prefix = pattern.substring(0, pattern.length() - 2);
				// Tests on a segment boundary: "/app" matches "/app" and "/app/x" but not
				// "/apple".
				if (path.equals(prefix) || path.startsWith(prefix + "/"))
					result.add(new ServletMappingResult(prefixMappings.get(prefix), path, prefix,
							pathInfo(path, prefix), query, localURI));
			} else {
				// Uses the same leading-slash rule as addMapping, so this key agrees with the
				// stored one.
				String exact = pattern.startsWith("/") ? pattern : "/" + pattern;
				if (exact.equals(path))
					result.add(new ServletMappingResult(exactMappings.get(exact), path, path, null, query, localURI));
			}
		}
		return (ServletMappingResult[]) result.toArray(new ServletMappingResult[result.size()]);
	}

	/**
	 * Everything from the first '?' on is dropped. queryOf returns what follows the '?', or null
	 * when there is none; a bare "?" gives an empty query.
	 */
	protected static String stripQuery(String uri) {
		int q = uri.indexOf('?');
		return q < 0 ? uri : uri.substring(0, q);
	}

	protected static String queryOf(String uri) {
		int q = uri.indexOf('?');
		return q < 0 ? null : uri.substring(q + 1);
	}

	/**
	 * Path info is whatever follows the prefix, for example "/x/y" for "/app/x/y" under "/app". It
	 * is null when the path equals the prefix.
	 */
	protected static String pathInfo(String path, String prefix) {
		return path.length() > prefix.length() ? path.substring(prefix.length()) : null;
	}

	/**
	 * The extension of the last path segment, or null when it has none.
	 */
	protected static String extensionOf(String path) {
		// The dot must come after the last slash, so "/a.b/c" gives null while "/a/c.jsp" gives
		// "jsp". A trailing dot gives the empty string.
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(dot + 1) : null;
	}
}
