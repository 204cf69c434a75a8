package com.obnefen.eas.web.container.a;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

/**
 * Cluster cookie information read from the "ObnefenCluster" cookie of a request, whose value is
 * the primary server name followed by the backup server names, separated by '/'. Without such a
 * cookie the primary server name is null and there are no backup servers.
 */
public class d implements a {

	static final String COOKIE_NAME = "ObnefenCluster";

	String primaryServer;
	String[] backupServers = new String[0];
	boolean backupServersConfigured = false;

	public d(Cookie[] cookies) {
		if (cookies == null)
			return;
		for (int i = 0; i < cookies.length; i++) {
			if (COOKIE_NAME.equals(cookies[i].getName())) {
				parse(cookies[i].getValue());
				return;
			}
		}
	}

	private void parse(String value) {
		if (value == null)
			return;
		StringTokenizer st = new StringTokenizer(value, "/");
		if (st.hasMoreTokens())
			primaryServer = st.nextToken();
		ArrayList backups = new ArrayList();
		while (st.hasMoreTokens())
			backups.add(st.nextToken());
		backupServers = (String[]) backups.toArray(new String[backups.size()]);
	}

	public String getPrimaryServerName() {
		return primaryServer;
	}

	public void setPrimaryServerName(String serverName) {
		// A new primary server means the backups have to be chosen again.
		if (serverName == null ? primaryServer != null : !serverName.equals(primaryServer))
			backupServersConfigured = false;
		primaryServer = serverName;
	}

	public String[] getBackupServerNames() {
		return backupServers;
	}

	public void setBackupServerNames(String[] serverNames) {
		backupServers = serverNames == null ? new String[0] : serverNames;
	}

	public boolean isBackupServersConfigured() {
		return backupServersConfigured;
	}

	public void setBackupServersConfigured(boolean configured) {
		backupServersConfigured = configured;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(primaryServer);
		for (int i = 0; i < backupServers.length; i++)
			sb.append('/').append(backupServers[i]);
		return sb.toString();
	}
}
