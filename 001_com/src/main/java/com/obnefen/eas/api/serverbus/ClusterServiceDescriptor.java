package com.obnefen.eas.api.serverbus;

/**
 * Describes a service published in a cluster group.
 */
public interface ClusterServiceDescriptor {

	public String getClusterName();

	public String getNodeName();

	public String getServerName();

	public void setClusterName(String clusterName);

	public void setServerName(String serverName);
}
