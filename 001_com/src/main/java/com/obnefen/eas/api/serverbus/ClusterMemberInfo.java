package com.obnefen.eas.api.serverbus;

public interface ClusterMemberInfo {
	public java.lang.String getClusterName();
	public java.lang.String getServerName();
}
