package com.obnefen.eas.api.serverbus;

import java.io.IOException;

/**
 * Connects the server to the groups of servers it belongs to.
 */
public interface ServerBus {

	/**
	 * Joins the cluster group of the given name; the listener learns of members
	 * joining and leaving.
	 */
	public ClusterGroup joinClusterGroup(String clusterName, ClusterGroupListener listener) throws IOException;
}
