package com.obnefen.eas.web.container.a;

import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.web.container.g;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * How the sessions of a clustered web application are copied to, and fetched from, the other
 * servers of the cluster. It joins the cluster group as the group's listener.
 */
public interface c extends ClusterGroupListener {

	void setClusterGroup(ClusterGroup clusterGroup);

	void shutdown();

	/**
	 * Reads the cluster cookie from the request cookies.
	 */
	a createCookieInfo(Cookie[] cookies);

	/**
	 * Copies the session to its backup servers after a request.
	 */
	void replicate(g session, HttpServletRequest req, HttpServletResponse res);

	/**
	 * Adds the cluster cookie naming this server and the session's backup servers to the response.
	 */
	void writeClusterCookie(g session, HttpServletRequest req, HttpServletResponse res);

	g fetchSessionFromBackupServer(String sessionID, a cookieInfo);

	g findAndFetchNewestSession(String sessionID, a cookieInfo);
}
