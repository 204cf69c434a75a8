package com.obnefen.eas.api.serverbus;

public interface ClusterGroup {
	public java.lang.Object _discoverServiceDescriptors(java.lang.Class aClass);
	public java.lang.Object _getMembers();
	public void addClusterGroupListener(com.obnefen.eas.api.serverbus.ClusterGroupListener clusterGroupListener);
	public void addClusterServiceListener(com.obnefen.eas.api.serverbus.ClusterServiceListener clusterServiceListener, java.lang.Class aClass);
	public com.obnefen.eas.api.serverbus.ClusterServiceDescriptor createServiceDescriptor();
	public void discardDiscoveredService(java.lang.Class aClass, com.obnefen.eas.api.b.q q);
	public com.obnefen.eas.api.serverbus.ServerBusService discoverService(java.lang.Class aClass, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public com.obnefen.eas.api.serverbus.ClusterServiceDescriptor[] discoverServiceDescriptors(java.lang.Class aClass);
	public com.obnefen.eas.api.serverbus.ServerBusService[] discoverServices(java.lang.Class aClass, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public void init();
	public void publishService(com.obnefen.eas.api.serverbus.ServerBusService serverBusService, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public void removeClusterGroupListener(com.obnefen.eas.api.serverbus.ClusterGroupListener clusterGroupListener);
	public void removeClusterServiceListener(com.obnefen.eas.api.serverbus.ClusterServiceListener clusterServiceListener, java.lang.Class aClass);
	public void revokeService(com.obnefen.eas.api.b.e e);
}
