/*
 * Builds the string form of a portlet URL. toString starts from the portal URL and appends the
 * type, context root, portlet name and window id. It then adds the subclass's own entries through
 * appendEntries and, last, every parameter value, each as an encoded name=value pair. The setters
 * fill the fields and the ordered parameter map before toString or write is called; properties are
 * kept but never written into the URL, and write can escape the result for XML.
 */
package com.obnefen.eas.portlet.url;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.BaseURL;
import javax.portlet.PortletSecurityException;

/**
 * A URL back to the portal page that addresses one portlet window. The portal URL is followed by
 * a query naming the portlet's context root, the portlet and the window, then the URL's own
 * entries and its parameters.
 */
abstract class BaseURLImpl implements BaseURL {

	public static final String PARAM_PREFIX = "obnefen.portlet.";
	public static final String CONTEXT_PARAM = PARAM_PREFIX + "context";
	public static final String NAME_PARAM = PARAM_PREFIX + "name";
	public static final String WINDOW_PARAM = PARAM_PREFIX + "window";
	public static final String TYPE_PARAM = PARAM_PREFIX + "type";

	protected String portalURL;
	protected String portletContextRoot;
	protected String portletName;
	protected String windowId;
	protected boolean secure;
	/**
	 * LinkedHashMap keeps parameters in the order they were first set, which is the order toString
	 * writes them; each value is a String[].
	 */
	protected Map parameters = new LinkedHashMap();
	protected Map properties = new HashMap();

	public void setPortalURL(String portalURL) {
		this.portalURL = portalURL;
	}

	public void setPortletContextRoot(String portletContextRoot) {
		this.portletContextRoot = portletContextRoot;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	public void setWindowId(String windowId) {
		this.windowId = windowId;
	}

	/**
	 * "action", "render" or "resource".
	 */
	protected abstract String getType();

	/**
	 * Adds the entries special to the kind of URL.
	 */
	protected abstract void appendEntries(StringBuffer sb);

	public void setParameter(String name, String value) {
		if (name == null)
			throw new IllegalArgumentException("name is null");
		// A null value removes the parameter, so setParameter("a", (String) null) leaves no "a" in
		// the URL.
		if (value == null)
			parameters.remove(name);
		else
			parameters.put(name, new String[] { value });
	}

	public void setParameter(String name, String[] values) {
		if (name == null)
			throw new IllegalArgumentException("name is null");
		if (values == null)
			parameters.remove(name);
		else
			parameters.put(name, values);
	}

	public void setParameters(Map map) {
		if (map == null)
			throw new IllegalArgumentException("map is null");
		// The whole map is replaced by a copy, so later changes to the caller's map don't reach
		// this URL; the order follows the caller's map iteration.
		parameters = new LinkedHashMap(map);
	}

	public Map getParameterMap() {
		// A new map, so putting or removing entries in it leaves the URL unchanged; the value
		// arrays in it are the same objects.
		return new LinkedHashMap(parameters);
	}

	public void setSecure(boolean secure) throws PortletSecurityException {
		this.secure = secure;
	}

	public void addProperty(String key, String value) {
		if (value == null)
			return;
		String old = (String) properties.get(key);
		// Repeated values are joined with commas: adding "a" and then "b" under one key leaves
		// "a,b".
		properties.put(key, old == null ? value : old + "," + value);
	}

	public void setProperty(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	protected static void append(StringBuffer sb, String name, String value) {
		if (value == null)
			return;
		// The first pair written gets '?' and later ones '&'. If the portal URL already holds a
		// query such as "/portal?page=1", every pair is joined with '&'. Encoded names and values
		// never contain '?', since URLEncoder turns it into %3F.
		sb.append(sb.indexOf("?") == -1 ? '?' : '&');
		sb.append(encode(name)).append('=').append(encode(value));
	}

	protected static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this fallback to the raw string
			// is not reached in practice.
			return s;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(portalURL == null ? "" : portalURL);
		append(sb, TYPE_PARAM, getType());
		append(sb, CONTEXT_PARAM, portletContextRoot);
		append(sb, NAME_PARAM, portletName);
		append(sb, WINDOW_PARAM, windowId);
		appendEntries(sb);
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// an action response hands over its render parameters as String or String[]
			String[] values = e.getValue() instanceof String[] ? (String[]) e.getValue() : new String[] { (String) e.getValue() };
			for (int i = 0; i < values.length; i++)
				append(sb, (String) e.getKey(), values[i]);
		}
		return sb.toString();
	}

	public void write(Writer out) throws IOException {
		write(out, false);
	}

	/**
	 * With escapeXML the characters that are special in XML are written as entities.
	 */
	public void write(Writer out, boolean escapeXML) throws IOException {
		String s = toString();
		if (escapeXML) {
			// The extra 16 characters only size the buffer for the longer entities; it grows as
			// needed.
			StringBuffer sb = new StringBuffer(s.length() + 16);
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				// Escaping turns each '&' between query pairs into "&amp;", which is the form an
				// XML or HTML attribute needs.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&#034;"); break;
				case '\'': sb.append("&#039;"); break;
				default: sb.append(c);
				}
			}
			s = sb.toString();
		}
		out.write(s);
	}
}
