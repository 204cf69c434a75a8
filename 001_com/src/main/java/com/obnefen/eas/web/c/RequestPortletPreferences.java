package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.PortletComponent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple implementation of javax.portlet.PortletPreferences based on a
 * servlet's request and response objects.
 *
 */
public class RequestPortletPreferences implements PortletPreferences {
	/**
	 * This is the key under which request preference stores are to be stored as request attributes.
	 */
	private static final String OBNEFEN_PREFERENCES_STORE_ATTR = "com.obnefen.portlet.preferences";

	/** The request being processed.  Package public for subclasses. */
	protected final HttpServletRequest req;

	/** The response being created.  Package public for subclasses. */
	protected final HttpServletResponse res;

	private final PortletComponent component;
	private final String windowId;

	/** The resolved runtime context id. */
	private String contextId;

	/** Preference store lazily retrieved when needed. */
	private g preferencesStore;


	/**
	 * Creates a PortletPreferences instance for a given servlet request.
	 */
	public RequestPortletPreferences(HttpServletRequest req, HttpServletResponse res, PortletComponent component, String windowId) {
		this.req = req;
		this.res = res;
		this.component = component;
		this.windowId = windowId;
	}

	/**
	 * Returns a PreferencesStore that is shared by all RequestPortletPreferences instances processing the same request.
	 *
	 * @return The preference store for this request
	 */
	public g getStore() {
		// contextId is set only here, so every method that uses contextId must first call
		// getStore().
		if (preferencesStore == null) {
			// Resolve and initialize the preference store.
			g store = (g) req.getAttribute(OBNEFEN_PREFERENCES_STORE_ATTR);
			
			if (store == null)
			{
				// The store is cached as a request attribute so that all portlet windows in one
				// request share one cookie. Otherwise each store would add its own cookie and
				// overwrite the others.
				store = new CookiePreferenceStore(req, res);
				req.setAttribute(OBNEFEN_PREFERENCES_STORE_ATTR, store);
			}
			
			contextId = store.createContextId(component, windowId);

			preferencesStore = store;
		}
		return preferencesStore;
	}

	public Enumeration getNames() {
		// TODO [Performance]: This is an unnecessary expensive implementation.
		final Iterator it = getStore().getMap(contextId).keySet().iterator();

		class KeyEnumeration implements Enumeration {
			public boolean hasMoreElements() {
				return it.hasNext();
			}
			public Object nextElement() {
				return it.next();
			}
		}

		return new KeyEnumeration();
	}

	public String getValue(String key, String def) {
		String[] values = getStore().getValues(key, contextId);
		if (values == null)
			return def;
		// Only the first value is returned. A stored zero-length array would throw
		// ArrayIndexOutOfBoundsException here.
		return values[0];
	}

	public String[] getValues(String key, String[] vals) {
		String[] values = getStore().getValues(key, contextId);
		if (values == null)
			return vals;
		return values;
	}

	public boolean isReadOnly(String arg0) {
		/*
		 * Optional method. Read-only preferences are not supported.
		 */
		return false;
	}

	public void reset(String key) throws ReadOnlyException {
		if (isReadOnly(key))
			throw new ReadOnlyException("Preference \"" + key
					+ "\" is a read-only preference");

		// Passing null removes the entry, so later reads fall back to the caller's default.
		getStore().setValues(key, contextId, null);
	}

	public void setValue(String key, String value) throws ReadOnlyException {
		if (isReadOnly(key))
			throw new ReadOnlyException("Preference \"" + key
					+ "\" is a read-only preference");

		String[] values = {value};
		getStore().setValues(key, contextId, values);
	}

	public void setValues(String key, String[] values) throws ReadOnlyException {
		if (isReadOnly(key))
			throw new ReadOnlyException("Preference \"" + key
					+ "\" is a read-only preference");

		getStore().setValues(key, contextId, values);
	}

	public void store() throws IOException, ValidatorException {
		// If no getter or setter ran, the store was never resolved, and nothing is written.
		if (preferencesStore != null) {
			preferencesStore.store(contextId);
		}
	}

	public Map getMap() {
		return getStore().getMap(contextId);
	}
}
