package com.obnefen.eas.api.serverbus;

public interface ServerBus {
	public java.lang.Object joinClusterGroup(java.lang.String name, com.obnefen.eas.api.serverbus.ClusterGroupListener clusterGroupListener);
}
