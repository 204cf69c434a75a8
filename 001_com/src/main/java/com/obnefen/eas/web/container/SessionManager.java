/*
 * Keeps a synchronized id-to-session table for one web application and sweeps it for expired
 * sessions. Sessions enter through insertSession and leave through remove, which
 * AbstractWebSession.invalidate calls. A sweep that invalidates a session therefore shrinks the
 * same table it is walking, which is why cleanupSessions copies the keys first.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

public abstract class SessionManager implements e {

	private static final org.apache.log4j.Category log;
	protected EasWebApplication webApp;
	/**
	 * A Hashtable, so single operations are synchronized; the blocks that lock it make multi-step
	 * work atomic.
	 */
	protected Map id2session;

	static {
		log = org.apache.log4j.Category.getInstance(SessionManager.class);
	}

	SessionManager(EasWebApplication webApp) {
		super();
		this.webApp = webApp;
		id2session = new Hashtable();
		return;
	}

	public void init() {
		return;
	}

	public void shutdown() {
		id2session.clear();
		id2session = null;
		return;
	}

	public void insertSession(String id, b session) {
		synchronized (id2session) {
			id2session.put(id, session);
		}
		return;
	}

	public synchronized boolean containsKey(String id) {
		return id2session.containsKey(id);
	}

	public void beforeWriteResponseHeaders(HttpServletRequestImpl req, HttpServletResponseImpl resp) {
		return;
	}

	protected void remove(b session) {
		synchronized (id2session) {
			id2session.remove(session.getId());
		}
		return;
	}

	public void cleanupSessions(boolean forceCleanup) {
		int i;
		if (SessionManager.log.isDebugEnabled()) {
			SessionManager.log.debug(new StringBuffer("Starting HttpSesison cleanup for webapp=")
					.append(webApp.getName()).toString());
		}
		// Installs this application's naming context as the java:comp context, so listeners fired
		// during invalidation resolve names against it.
		javaURLContextFactory.setJavaCompContext(webApp.getNamingContext());
		int noOfCandidates = 0;
		int noOfRemoved = noOfCandidates;
		if (id2session != null) {
			synchronized (id2session) {
				// Keys are copied because invalidate calls remove on id2session during the loop;
				// the lock is reentrant, so that removal on the same thread does not block.
				Object[] ids = new Object[id2session.size()];
				id2session.keySet().toArray(ids);
				long currentTimestamp = System.currentTimeMillis();
				noOfCandidates = ids.length;
				i = 0;
				while (i < ids.length) {
					AbstractWebSession session = ((AbstractWebSession) id2session.get(ids[i]));
					if (forceCleanup || session.isExpired(currentTimestamp)) {
						noOfRemoved = (noOfRemoved + 1);
						try {
							session.invalidate();
						} catch (IllegalStateException alreadyInvalid) {
							id2session.remove(ids[i]);
						}
					}
					i = (i + 1);
				}
			}
		}
		if (SessionManager.log.isDebugEnabled()) {
			SessionManager.log.debug(new StringBuffer("Did remove ").append(noOfRemoved).append(" sessions from webapp=")
					.append(webApp.getName()).append(", out of ").append(noOfCandidates).append(" candidates")
					.toString());
		}
		return;
	}

	public HttpSession getSession(String id) {
		HttpSession session;
		synchronized (id2session) {
			session = ((HttpSession) id2session.get(id));
		}
		return session;
	}

	/**
	 * Only the key set is fetched under the lock; iteration then runs on the live key set after
	 * the lock is released.
	 */
	public Enumeration getIds() {
		final Set ids;
		synchronized (id2session) {
			ids = id2session.keySet();
		}
		return new Enumeration() {

			Iterator iterator = ids.iterator();

			public boolean hasMoreElements() {
				return this.iterator.hasNext();
			}

			public Object nextElement() {
				return this.iterator.next();
			}
		};
	}

}
