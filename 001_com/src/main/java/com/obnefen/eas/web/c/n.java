/*
 * Keeps portlet session attributes in one synchronized map and tracks creation, last access and
 * expiry itself. Every attribute read or write first calls access, which rejects an invalidated
 * session, expires one idle past its limit and records the access time. getId, getLastAccessedTime
 * and getMaxInactiveInterval skip that check. The scope argument is accepted but never used to
 * choose a map.
 */
package com.obnefen.eas.web.c;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;

/**
 * The portlet session of one web application, kept as an attribute of the HTTP session. Scoping
 * per portlet window is done by RequestBase's wrapper through name prefixes, so attributes here
 * live in one map whatever scope is given.
 */
public class n implements PortletSession, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and guarded by the class lock in the constructor, so two sessions
	 * made in the same millisecond still get different ids.
	 */
	private static long counter = 0;

	/**
	 * Transient, so a deserialized session returns null from getPortletContext.
	 */
	protected transient PortletContext portletContext;
	protected final Map attributes = Collections.synchronizedMap(new HashMap());
	protected final String id;
	protected final long creationTime;
	protected long lastAccessedTime;
	/**
	 * In seconds; a negative value, the default, means the session never expires.
	 */
	protected int maxInactiveInterval = -1;
	protected boolean valid = true;
	protected boolean accessed = false;

	public n(PortletContext portletContext) {
		this.portletContext = portletContext;
		this.creationTime = System.currentTimeMillis();
		this.lastAccessedTime = creationTime;
		synchronized (n.class) {
			// Example: creation at 1000 ms with counter 7 gives the id "rs.7", since 1000 in base
			// 36 is "rs".
			this.id = Long.toString(creationTime, 36) + "." + (counter++);
		}
	}

	private void access() {
		if (!valid)
			throw new IllegalStateException("Portlet session invalidated");
		long now = System.currentTimeMillis();
		// With an interval of 60, an access made 61000 ms after the last one invalidates the
		// session and throws, and every later attribute call throws as well.
		if (maxInactiveInterval >= 0 && now - lastAccessedTime > maxInactiveInterval * 1000L) {
			invalidate();
			throw new IllegalStateException("Portlet session expired");
		}
		// An access in the same millisecond as creation does not count, so isNew still returns
		// true after it.
		if (now != creationTime)
			accessed = true;
		lastAccessedTime = now;
	}

	public Object getAttribute(String name) {
		return getAttribute(name, APPLICATION_SCOPE);
	}

	public Object getAttribute(String name, int scope) {
		access();
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return getAttributeNames(APPLICATION_SCOPE);
	}

	public Enumeration getAttributeNames(int scope) {
		access();
		synchronized (attributes) {
			return Collections.enumeration(new java.util.ArrayList(attributes.keySet()));
		}
	}

	public long getCreationTime() {
		if (!valid)
			throw new IllegalStateException("Portlet session invalidated");
		return creationTime;
	}

	public String getId() {
		return id;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public void invalidate() {
		valid = false;
		attributes.clear();
	}

	public boolean isNew() {
		if (!valid)
			throw new IllegalStateException("Portlet session invalidated");
		return !accessed;
	}

	public void removeAttribute(String name) {
		removeAttribute(name, APPLICATION_SCOPE);
	}

	public void removeAttribute(String name, int scope) {
		access();
		attributes.remove(name);
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, APPLICATION_SCOPE);
	}

	public void setAttribute(String name, Object value, int scope) {
		access();
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public void setMaxInactiveInterval(int interval) {
		maxInactiveInterval = interval;
	}

	public PortletContext getPortletContext() {
		return portletContext;
	}

	public Map getAttributeMap() {
		return getAttributeMap(APPLICATION_SCOPE);
	}

	public Map getAttributeMap(int scope) {
		access();
		synchronized (attributes) {
			return new HashMap(attributes);
		}
	}
}
