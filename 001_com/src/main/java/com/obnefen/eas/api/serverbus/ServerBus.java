package com.obnefen.eas.api.serverbus;

public interface ServerBus {

	public Object joinClusterGroup(String name, ClusterGroupListener clusterGroupListener);
}
