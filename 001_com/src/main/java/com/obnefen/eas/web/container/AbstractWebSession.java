/*
 * Keeps the state of one HTTP session: its id, creation and access timestamps, a timeout held in
 * milliseconds, a validity flag and a name-to-value attribute map. Constructing an instance fires
 * sessionCreated on the application's session listeners. invalidate fires sessionDestroyed, asks
 * the session manager to drop the session, marks it invalid and then removes each attribute in
 * turn so that unbind and removal events are sent. Attribute changes notify the value itself when
 * it implements HttpSessionBindingListener, then every attribute listener registered on the web
 * application, which must be an EasWebApplication. Most accessors call validate first and throw
 * IllegalStateException once the session is invalid.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWebSession implements b {

	private static final org.apache.log4j.Category log;
	protected transient WebApplication webApplication;
	protected long creationTime;
	protected long lastAccessTime;
	/**
	 * currentAccessTime is the most recent access and lastAccessTime the one before it;
	 * updateAccessTime shifts the former into the latter.
	 */
	protected long currentAccessTime;
	/**
	 * Timeout in milliseconds; a negative value turns off expiry in both isValid and isExpired.
	 */
	protected long maxInactiveInterval;
	protected Map attributes;
	protected String id;
	protected boolean valid;
	protected transient SessionManager sessionManager;

	static {
		log = org.apache.log4j.Category.getInstance(AbstractWebSession.class.getName());
	}

	public void setID(String id) {
		this.id = id;
		return;
	}

	public AbstractWebSession(SessionManager sessionManager, String id, WebApplication webApp) {
		super();
		this.sessionManager = sessionManager;
		webApplication = webApp;
		// All three timestamps start equal, so isNew reports true until the first updateAccessTime
		// call moves currentAccessTime forward.
		creationTime = System.currentTimeMillis();
		currentAccessTime = creationTime;
		lastAccessTime = currentAccessTime;
		this.id = id;
		// 3600000 milliseconds, so a new session times out after one hour unless
		// setMaxInactiveInterval changes it.
		maxInactiveInterval = 3600000;
		attributes = new HashMap();
		valid = true;
		// Runs last, once every field is set, so listeners receive a fully initialised session;
		// the listener list comes from webApplication, which must already be assigned above.
		this.checkHttpSessionListener(this, true);
		return;
	}

	public String toString() {
		StringBuffer stringBuffer = new StringBuffer(super.toString());
		stringBuffer.append(": id=");
		stringBuffer.append(id);
		stringBuffer.append(", valid=");
		stringBuffer.append(valid);
		stringBuffer.append(", creationTime=");
		stringBuffer.append(creationTime);
		stringBuffer.append(", currentAccessTime=");
		stringBuffer.append(currentAccessTime);
		stringBuffer.append(", lastAccessTime=");
		stringBuffer.append(lastAccessTime);
		stringBuffer.append(", maxInactiveInterval=");
		stringBuffer.append(maxInactiveInterval);
		stringBuffer.append(", numAttributes=");
		stringBuffer.append(attributes.size());
		return stringBuffer.toString();
	}

	public void beforeInvocation(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		return;
	}

	public void afterInvocation(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		return;
	}

	public javax.servlet.ServletContext getServletContext() {
		// The cast means the WebApplication given to this session must also implement
		// ServletContext, or this throws ClassCastException.
		return (javax.servlet.ServletContext) webApplication;
	}

	/**
	 * With currentAccessTime=1000 and a call at 5000, lastAccessTime becomes 1000 and
	 * currentAccessTime 5000, giving the gap that isValid compares with the timeout.
	 */
	public void updateAccessTime() {
		lastAccessTime = currentAccessTime;
		currentAccessTime = System.currentTimeMillis();
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("updateAccessTime(): ").append(currentAccessTime).toString());
		}
		return;
	}

	/**
	 * Returns false without throwing for an already invalid session, unlike validate.
	 */
	public boolean isValid() {
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("expired, maxInactiveInterval=").append(maxInactiveInterval)
					.append(" milli-seconds").toString());
		}
		if (!valid) {
			return false;
		} else {
			if (maxInactiveInterval >= 0) {
				if (AbstractWebSession.log.isDebugEnabled()) {
					AbstractWebSession.log.debug("access:");
					AbstractWebSession.log.debug(new StringBuffer("  lastAccessTime=").append(lastAccessTime).toString());
					AbstractWebSession.log.debug(new StringBuffer("  currentAccessTime=").append(currentAccessTime)
							.toString());
					AbstractWebSession.log.debug(new StringBuffer("  maxInactiveInterval=").append(maxInactiveInterval)
							.toString());
					AbstractWebSession.log.debug(new StringBuffer("  diff=")
							.append(currentAccessTime - lastAccessTime).toString());
				}
				// Expiry here is judged on the gap between the two most recent accesses, not on
				// the clock: with a 1800000 ms timeout and accesses at 0 and 2000000, the gap of
				// 2000000 exceeds it and the session invalidates itself.
				if ((currentAccessTime - lastAccessTime) > maxInactiveInterval) {
					this.invalidate();
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Guard used by most public accessors; getId, getAttributeMap, getServletContext and isExpired
	 * skip it and stay usable after invalidation.
	 */
	protected void validate() {
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("validate, valid: ").append(valid).toString());
		}
		if (!valid) {
			throw new IllegalStateException("HttpSession is not valid");
		}
		return;
	}

	public long getCreationTime() {
		this.validate();
		return creationTime;
	}

	public String getId() {
		return id;
	}

	public long getLastAccessedTime() {
		this.validate();
		return lastAccessTime;
	}

	public void setMaxInactiveInterval(int interval) {
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("setMaxInactiveInterval: interval=").append(interval)
					.append(" seconds").toString());
		}
		this.validate();
		// Seconds are stored as milliseconds, so 30 becomes 30000; a negative argument keeps the
		// session from timing out.
		maxInactiveInterval = interval * 1000;
		return;
	}

	public int getMaxInactiveInterval() {
		// Converts back to seconds by integer division, so 30000 ms yields 30 and 1999 ms yields
		// 1.
		int maxIntervalSeconds = ((int) (maxInactiveInterval)) / 1000;
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("getMaxInactiveInterval: interval=")
					.append(maxIntervalSeconds).append(" seconds").toString());
		}
		this.validate();
		return maxIntervalSeconds;
	}

	public javax.servlet.http.HttpSessionContext getSessionContext() {
		this.validate();
		// The session manager itself is returned as the session context.
		return sessionManager;
	}

	public Object getAttribute(String name) {
		this.validate();
		Object value = attributes.get(name);
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("getAttribute name: ").append(name).append(" value: ")
					.append(value).toString());
		}
		return value;
	}

	public Object getValue(String name) {
		this.validate();
		return this.getAttribute(name);
	}

	public java.util.Enumeration getAttributeNames() {
		this.validate();
		return com.obnefen.util.CollectionUtil.createEnumeration(attributes.keySet().iterator());
	}

	/**
	 * Returns the live map without validation, so changes made through it send no binding or
	 * attribute events.
	 */
	public Map getAttributeMap() {
		return attributes;
	}

	/**
	 * Snapshot of the current names; an empty session gives an empty array.
	 */
	public String[] getValueNames() {
		this.validate();
		String[] names = new String[attributes.size()];
		attributes.keySet().toArray(names);
		return names;
	}

	public void setAttribute(String name, Object value) {
		this.validate();
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug(new StringBuffer("setAttribute name: ").append(name).append(" value: ")
					.append(value).toString());
		}
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		// A null value is not treated as a removal: it still passes through the listeners and is
		// stored as a null entry.
		Object oldValue = attributes.get(name);
		if (oldValue != null) {
			if (oldValue instanceof javax.servlet.http.HttpSessionBindingListener) {
				javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(this,
						name);
				((javax.servlet.http.HttpSessionBindingListener) oldValue).valueUnbound(event);
			}
		}
		if (value != null) {
			if (value instanceof javax.servlet.http.HttpSessionBindingListener) {
				javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(
						this, name);
				((javax.servlet.http.HttpSessionBindingListener) value).valueBound(event);
			}
		}
		// Attribute listeners run before the map is updated, so a listener calling getAttribute
		// still sees the old value; a null array means none are registered.
		javax.servlet.http.HttpSessionAttributeListener[] listeners = ((EasWebApplication) webApplication)
				.getHttpSessionAttributeListener();
		if (listeners != null) {
			int i = 0;
			while (i < listeners.length) {
				// Added events carry the new value, replaced events the old one.
				if (oldValue == null) {
					javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(
							this, name, value);
					listeners[i].attributeAdded(event);
				} else {
					javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(
							this, name, oldValue);
					listeners[i].attributeReplaced(event);
				}
				i++;
			}
		}
		attributes.put(name, value);
		return;
	}

	public void putValue(String name, Object value) {
		this.validate();
		this.setAttribute(name, value);
		return;
	}

	public void removeAttribute(String name) {
		this.validate();
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		this.internalRemoveAttribute(name);
		return;
	}

	/**
	 * Skips validate so that invalidate can call it after valid is already false. attributeRemoved
	 * goes to every listener even when the name was absent, in which case the event carries a null
	 * value.
	 */
	protected void internalRemoveAttribute(String name) {
		Object oldValue = attributes.remove(name);
		if (oldValue != null) {
			if (oldValue instanceof javax.servlet.http.HttpSessionBindingListener) {
				javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(this,
						name);
				((javax.servlet.http.HttpSessionBindingListener) oldValue).valueUnbound(event);
			}
		}
		javax.servlet.http.HttpSessionAttributeListener[] listeners = ((EasWebApplication) webApplication)
				.getHttpSessionAttributeListener();
		if (listeners != null) {
			int i = 0;
			while (i < listeners.length) {
				javax.servlet.http.HttpSessionBindingEvent event = new javax.servlet.http.HttpSessionBindingEvent(this,
						name, oldValue);
				listeners[i].attributeRemoved(event);
				i++;
			}
		}
		return;
	}

	public void removeValue(String name) {
		this.removeAttribute(name);
		return;
	}

	public void invalidate() {
		if (AbstractWebSession.log.isDebugEnabled()) {
			AbstractWebSession.log.debug("invalidate");
		}
		// A second call throws here; cleanupSessions catches that case.
		this.validate();
		// sessionDestroyed fires while the session is still valid and still holds its attributes.
		this.checkHttpSessionListener(this, false);
		sessionManager.remove(this);
		valid = false;
		// Names are copied first because internalRemoveAttribute removes entries from the map
		// during the loop.
		String[] names = new String[attributes.size()];
		attributes.keySet().toArray(names);
		int i = 0;
		while (i < names.length) {
			this.internalRemoveAttribute(names[i]);
			i++;
		}
		attributes.clear();
		return;
	}

	/**
	 * Stays true while no updateAccessTime has moved currentAccessTime past creationTime,
	 * including a call in the same millisecond.
	 */
	public boolean isNew() {
		if (!valid) {
			throw new IllegalStateException("HttpSession is not valid");
		}
		return currentAccessTime == creationTime;
	}

	private void checkHttpSessionListener(javax.servlet.http.HttpSession session, boolean isCreated) {
		javax.servlet.http.HttpSessionListener[] listeners = ((EasWebApplication) webApplication)
				.getHttpSessionListener();
		if ((listeners != null) && (session != null)) {
			int i = 0;
			while (i < listeners.length) {
				javax.servlet.http.HttpSessionEvent event = new javax.servlet.http.HttpSessionEvent(session);
				if (isCreated) {
					listeners[i].sessionCreated(event);
				} else {
					listeners[i].sessionDestroyed(event);
				}
				i++;
			}
		}
		return;
	}

	/**
	 * Measures against the supplied time rather than the gap between accesses: with
	 * currentAccessTime=1000 and a 60000 ms timeout, any time above 61000 counts as expired.
	 */
	public boolean isExpired(long time) {
		boolean expired;
		if (maxInactiveInterval < 0) {
			// a negative interval means the session never times out
			expired = false;
		} else if (time > (currentAccessTime + maxInactiveInterval)) {
			expired = true;
		} else {
			expired = false;
		}
		return expired;
	}

	public void logout() {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public void setWebApp(WebApplication webApp) {
		webApplication = webApp;
		return;
	}

	public WebApplication getWebApp() {
		return webApplication;
	}
}
