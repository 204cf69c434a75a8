package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.web.container.a.a;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session of a clustered web application. It carries the cluster cookie information naming its
 * primary and backup servers, and hands itself to its ClusterSessionManager around each request
 * so the manager can replicate it afterwards.
 */
public class g extends AbstractWebSession {

	private static final long serialVersionUID = 1L;

	protected transient a cookieInfo;

	public g(ClusterSessionManager sessionManager, String id, WebApplication webApp) {
		super(sessionManager, id, webApp);
	}

	public a getCookieInfo() {
		return cookieInfo;
	}

	public void setCookieInfo(a cookieInfo) {
		this.cookieInfo = cookieInfo;
	}

	public void beforeInvocation(HttpServletRequest request, HttpServletResponse response) {
		if (sessionManager instanceof ClusterSessionManager)
			((ClusterSessionManager) sessionManager).beforeInvocation(this, request, response);
	}

	public void afterInvocation(HttpServletRequest request, HttpServletResponse response) {
		if (sessionManager instanceof ClusterSessionManager)
			((ClusterSessionManager) sessionManager).afterInvocation(this, request, response);
	}
}
