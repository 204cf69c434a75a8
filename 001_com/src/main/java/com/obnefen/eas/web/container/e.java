package com.obnefen.eas.web.container;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionContext;

/**
 * Keeps the sessions of one web application; it is also the session context the sessions
 * report.
 */
public interface e extends HttpSessionContext {

	void init();

	void shutdown();

	/**
	 * Returns the session with the given id, creating it when createFlag is set and none exists;
	 * otherwise null. The returned session has had beforeInvocation called.
	 */
	b lookupSession(String sessionId, boolean createFlag, HttpServletRequest request, HttpServletResponse response);

	void insertSession(String id, b session);

	boolean containsKey(String id);

	/**
	 * Called just before the response header of a request is written.
	 */
	void beforeWriteResponseHeaders(HttpServletRequestImpl req, HttpServletResponseImpl resp);

	void cleanupSessions(boolean forceCleanup);
}
