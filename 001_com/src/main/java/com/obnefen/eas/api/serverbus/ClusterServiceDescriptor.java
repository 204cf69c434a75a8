package com.obnefen.eas.api.serverbus;

public interface ClusterServiceDescriptor {

	public String getClusterName();

	public String getNodeName();

	public String getServerName();

	public void setClusterName(String clusterName);

	public void setServerName(String serverName);
}
