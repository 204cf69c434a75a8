package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A session as the session managers keep it: the servlet view plus access bookkeeping and the
 * hooks run around each request that uses the session. Sessions are serializable so they can be
 * stored at shutdown or replicated to other servers.
 */
public interface b extends HttpSession, Serializable {

	void setID(String id);

	/**
	 * Called before a request that found the session is served.
	 */
	void beforeInvocation(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Called after a request that used the session has been served.
	 */
	void afterInvocation(HttpServletRequest request, HttpServletResponse response);

	void updateAccessTime();

	boolean isValid();

	boolean isExpired(long time);

	Map getAttributeMap();

	void setWebApp(WebApplication webApp);

	WebApplication getWebApp();
}
