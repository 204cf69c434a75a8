package com.obnefen.eas.web.container.a;

/**
 * The cluster cookie of a client: the server that holds its session as primary and the servers
 * that keep backup copies of it.
 */
public interface a {

	String getPrimaryServerName();

	void setPrimaryServerName(String serverName);

	String[] getBackupServerNames();

	void setBackupServerNames(String[] serverNames);

	/**
	 * True once the backup servers have been chosen for the current primary server.
	 */
	boolean isBackupServersConfigured();

	void setBackupServersConfigured(boolean configured);
}
