package com.obnefen.eas.api.serverbus;

public interface ClusterServiceDescriptor {
	public java.lang.String getClusterName();
	public java.lang.String getNodeName();
	public java.lang.String getServerName();
	public void setClusterName(java.lang.String name);
	public void setServerName(java.lang.String name);
}
