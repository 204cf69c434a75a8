package com.obnefen.eas.api.serverbus;

/**
 * A server of a cluster group.
 */
public interface ClusterMemberInfo {

	public String getClusterName();

	public String getServerName();
}
