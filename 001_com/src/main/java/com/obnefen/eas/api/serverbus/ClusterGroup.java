package com.obnefen.eas.api.serverbus;

public interface ClusterGroup {
	public static final java.lang.Object myInfo = null;
	public java.lang.Object _discoverServiceDescriptors(java.lang.Class aClass);
	public java.lang.Object _getMembers();
	public void addClusterGroupListener(com.obnefen.eas.ejb.a.EjbClusterManager.MemberManager memberManager);
	public void addClusterServiceListener(com.obnefen.eas.ejb.a.EjbClusterManager.MemberManager memberManager, java.lang.Class aClass);
	public com.obnefen.eas.api.serverbus.ClusterServiceDescriptor createServiceDescriptor();
	public void discardDiscoveredService(java.lang.Class aClass, com.obnefen.eas.api.b.q q);
	public com.obnefen.eas.api.serverbus.ServerBusService discoverService(java.lang.Class aClass, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public com.obnefen.eas.api.serverbus.ClusterServiceDescriptor[] discoverServiceDescriptors(java.lang.Class aClass);
	public com.obnefen.eas.api.serverbus.ServerBusService[] discoverServices(java.lang.Class aClass, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public void init();
	public void publishService(com.obnefen.eas.ejb.a.DefaultClusterEjbContainerService defaultClusterEjbContainerService, com.obnefen.eas.api.serverbus.ClusterServiceDescriptor clusterServiceDescriptor);
	public void removeClusterGroupListener(com.obnefen.eas.ejb.a.EjbClusterManager.MemberManager memberManager);
	public void removeClusterServiceListener(com.obnefen.eas.ejb.a.EjbClusterManager.MemberManager memberManager, java.lang.Class aClass);
	public void revokeService(com.obnefen.eas.ejb.a.DefaultClusterEjbContainerService defaultClusterEjbContainerService);
}
