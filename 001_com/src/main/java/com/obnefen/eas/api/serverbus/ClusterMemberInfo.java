package com.obnefen.eas.api.serverbus;

public interface ClusterMemberInfo {

	public String getClusterName();

	public String getServerName();
}
