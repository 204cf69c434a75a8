/*
 * Shared PortletRequest for both phases, backed by the servlet request. Attributes, parameters,
 * locale, authentication and server details are read through to HttpServletRequest. The context
 * path comes from the owning web application, and mode, preferences and window id come from
 * constructor arguments. Window state starts as NORMAL, and nothing in this class changes it.
 * getPortletSession keeps one portlet session object per web application inside the HTTP session.
 * It wraps that object in SessionWrapper, which turns portlet scope into a per-window name prefix.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.util.ejb.ArrayListEnumeration;
import com.obnefen.eas.web.a.a.PortletInstanceFactory;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestBase implements PortletRequest {

	/**
	 * Prefix of the HTTP session attribute that holds the per-application portlet session.
	 */
	protected static final String OBNEFEN_PORTLET_SESSION_NAME_PREFIX = "javax.portlet.obnefen.portlet.session.";

	protected final PortletInstanceFactory component;
	protected final HttpServletRequest httpReq;
	protected final PortalContext portalContext;
	protected final PortletContext portletContext;
	protected PortletMode portletMode;
	protected WindowState windowState;
	protected PortletPreferences preferences;
	protected String windowId;
	/**
	 * Cached after the first call that finds or creates a session. It stays null when no session
	 * exists and create was false, so a later call tries again.
	 */
	protected PortletSession sessionWrapper;

	RequestBase(PortletInstanceFactory component,
			HttpServletRequest httpReq, PortalContext portalContext,
			PortletContext portletContext, PortletMode portletMode,
			PortletPreferences preferences, String windowId) {
		this.component = component;
		this.httpReq = httpReq;
		this.portalContext = portalContext;
		this.portletContext = portletContext;
		this.portletMode = portletMode;
		this.preferences = preferences;
		this.windowId = windowId;
		this.windowState = WindowState.NORMAL;
	}

	/**
	 * Portlet attributes share the servlet request's namespace, so the javax.portlet.* attributes
	 * set by the container can be read here.
	 */
	public Object getAttribute(String name) {
		return this.httpReq.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return this.httpReq.getAttributeNames();
	}

	public String getAuthType() {
		return this.httpReq.getAuthType();
	}

	public String getContextPath() {
		// The owner must be a WebApplication, or the cast throws ClassCastException.
		return ((WebApplication) component.getOwner()).getContextRoot();
	}

	public Locale getLocale() {
		return this.httpReq.getLocale();
	}

	public Enumeration getLocales() {
		return this.httpReq.getLocales();
	}

	/**
	 * Parameters are those of the whole HTTP request and are not scoped to this window.
	 */
	public String getParameter(String name) {
		return this.httpReq.getParameter(name);
	}

	public Map getParameterMap() {
		return this.httpReq.getParameterMap();
	}

	public Enumeration getParameterNames() {
		return this.httpReq.getParameterNames();
	}

	public String[] getParameterValues(String name) {
		return this.httpReq.getParameterValues(name);
	}

	public PortalContext getPortalContext() {
		return this.portalContext;
	}

	public PortletMode getPortletMode() {
		return this.portletMode;
	}

	public PortletSession getPortletSession() {
		return getPortletSession(true);
	}

	/**
	 * The first successful result is cached, so create is ignored on later calls and the same
	 * wrapper is returned each time.
	 */
	public PortletSession getPortletSession(boolean create) {
		if (this.sessionWrapper != null) {
			return this.sessionWrapper;
		}

		// With create false and no existing HTTP session this returns null, and the method returns
		// null without creating anything.
		HttpSession httpSession = this.httpReq.getSession(create);
		if (httpSession != null) {
			// The key is the prefix plus the context root without its first character, so "/shop"
			// gives "javax.portlet.obnefen.portlet.session.shop". The result is one portlet
			// session per web application within the HTTP session.
			String attrName = new StringBuffer(
					OBNEFEN_PORTLET_SESSION_NAME_PREFIX).append(
					((WebApplication) component.getOwner()).getContextRoot()
							.substring(1)).toString();
			n portletSession = (n) httpSession
					.getAttribute(attrName);
			// With create false, an HTTP session lacking the attribute also yields null rather
			// than a new portlet session.
			if (portletSession == null && create) {
				portletSession = new n(
						this.portletContext);
				httpSession.setAttribute(attrName, portletSession);
			}
			if (portletSession != null) {
				this.sessionWrapper = new SessionWrapper(portletSession);
			}
		}

		return this.sessionWrapper;
	}

	public PortletPreferences getPreferences() {
		return this.preferences;
	}

	public Enumeration getProperties(String key) {
		return null;
	}

	public String getProperty(String key) {
		return null;
	}

	public Enumeration getPropertyNames() {
		return null;
	}

	public String getRemoteUser() {
		return this.httpReq.getRemoteUser();
	}

	public String getRequestedSessionId() {
		return this.httpReq.getRequestedSessionId();
	}

	public String getResponseContentType() {
		return null;
	}

	public Enumeration getResponseContentTypes() {
		return null;
	}

	public String getScheme() {
		return this.httpReq.getScheme();
	}

	public String getServerName() {
		return this.httpReq.getServerName();
	}

	public int getServerPort() {
		return this.httpReq.getServerPort();
	}

	public Principal getUserPrincipal() {
		return this.httpReq.getUserPrincipal();
	}

	public String getWindowId() {
		return this.windowId;
	}

	public WindowState getWindowState() {
		return this.windowState;
	}

	public boolean isPortletModeAllowed(PortletMode mode) {
		// Answers true for any mode, including null.
		return true;
	}

	public boolean isRequestedSessionIdValid() {
		return this.httpReq.isRequestedSessionIdValid();
	}

	public boolean isSecure() {
		return this.httpReq.isSecure();
	}

	public boolean isUserInRole(String role) {
		return this.httpReq.isUserInRole(role);
	}

	public boolean isWindowStateAllowed(WindowState state) {
		// Answers true for any window state, including null.
		return true;
	}

	public void removeAttribute(String key) {
		this.httpReq.removeAttribute(key);
	}

	public void setAttribute(String key, Object value) {
		this.httpReq.setAttribute(key, value);
	}

	/**
	 * A wrapper class around the PortletSession. It creates a unique scope
	 * for a portlet by prefixing the attribute names using the window ID.
	 */
	class SessionWrapper implements PortletSession {

		/**
		 * Every scope is stored in the delegate's application scope. Portlet scope is told apart
		 * only by the name prefix.
		 */
		protected PortletSession delegate;

		// <Constructor>
		SessionWrapper(PortletSession delegate) {
			this.delegate = delegate;
		}

		// </Constructor>

		public Object getAttribute(String name) {
			// A call without a scope means portlet scope, as it does for the other one-argument
			// methods below.
			return getAttribute(name, PortletSession.PORTLET_SCOPE);
		}

		public Object getAttribute(String name, int scope) {
			// For window "w1" and name "cart", portlet scope reads "javax.portlet.p.w1?cart". Any
			// other scope value leaves the name unchanged.
			if (scope == PortletSession.PORTLET_SCOPE) {
				name = new StringBuffer(portletScopePrefix())
						.append(name).toString();
			}
			return this.delegate.getAttribute(name,
					PortletSession.APPLICATION_SCOPE);
		}

		public Enumeration getAttributeNames() {
			return getAttributeNames(PortletSession.PORTLET_SCOPE);
		}

		public Enumeration getAttributeNames(int scope) {
			ArrayList names = new ArrayList();
			boolean filter =
					scope ==
					PortletSession.PORTLET_SCOPE;
			// portlet scope lists this window's prefixed names, application
			// scope all names without the portlet prefix
			String prefix =
					filter ? portletScopePrefix()
							: "javax.portlet.p.";
			for (Enumeration e =
					this.delegate.getAttributeNames(PortletSession.APPLICATION_SCOPE); e
					.hasMoreElements();) {
				String name = (String) e.nextElement();
				// In portlet scope, only names carrying this window's prefix are kept. In any
				// other scope, names starting with "javax.portlet.p." are dropped, which hides the
				// portlet-scope entries of every window.
				if (filter == name.startsWith(prefix)) {
					names.add(name);
				}
			}
			return new ArrayListEnumeration(names);
		}

		public long getCreationTime() {
			return this.delegate.getCreationTime();
		}

		public String getId() {
			return this.delegate.getId();
		}

		public long getLastAccessedTime() {
			return this.delegate.getLastAccessedTime();
		}

		public int getMaxInactiveInterval() {
			return this.delegate.getMaxInactiveInterval();
		}

		public PortletContext getPortletContext() {
			return this.delegate.getPortletContext();
		}

		public void invalidate() {
			// Invalidation goes to the shared delegate, so it affects every window of this web
			// application, not just this one.
			this.delegate.invalidate();
		}

		public boolean isNew() {
			return this.delegate.isNew();
		}

		public void removeAttribute(String name) {
			removeAttribute(name, PortletSession.PORTLET_SCOPE);
		}

		public void removeAttribute(String name, int scope) {
			// Uses the same name rule as getAttribute, so a name stored in portlet scope must be
			// removed in portlet scope.
			if (scope == PortletSession.PORTLET_SCOPE) {
				name = new StringBuffer(portletScopePrefix())
						.append(name).toString();
			}
			this.delegate.removeAttribute(name,
					PortletSession.APPLICATION_SCOPE);
		}

		public void setAttribute(String name, Object value) {
			setAttribute(name, value, PortletSession.PORTLET_SCOPE);
		}

		public void setAttribute(String name, Object value, int scope) {
			// The prefix rule matches getAttribute and removeAttribute, so all three resolve the
			// same stored name.
			if (scope == PortletSession.PORTLET_SCOPE)
				name = new StringBuffer(portletScopePrefix())
						.append(name).toString();
			this.delegate.setAttribute(name, value,
					PortletSession.APPLICATION_SCOPE);
		}

		public void setMaxInactiveInterval(int interval) {
			this.delegate.setMaxInactiveInterval(interval);
		}

		private String portletScopePrefix() {
			// windowId is read from the enclosing request, so wrappers for different windows use
			// different prefixes. A null window id gives the prefix "javax.portlet.p.null?".
			return new StringBuffer("javax.portlet.p.").append(windowId)
					.append('?').toString();
		}

        @Override
		public Map getAttributeMap() {
            return null;
        }

        @Override
		public Map getAttributeMap(final int scope) {
            return null;
        }
	}

	public Cookie[] getCookies() {
		return null;
	}

	public Map getPrivateParameterMap() {
		return null;
	}

	public Map getPublicParameterMap() {
		return null;
	}

	public String getWindowID() {
		return null;
	}
}
