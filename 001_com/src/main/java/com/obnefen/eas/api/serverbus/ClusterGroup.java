package com.obnefen.eas.api.serverbus;

public interface ClusterGroup {

	public void addClusterGroupListener(ClusterGroupListener clusterGroupListener);

	public void addClusterServiceListener(ClusterServiceListener clusterServiceListener, Class aClass);

	public ClusterServiceDescriptor createServiceDescriptor();

	public void discardDiscoveredService(Class serviceClass, Object service);

	public ServerBusService discoverService(Class aClass, ClusterServiceDescriptor clusterServiceDescriptor);

	public ClusterServiceDescriptor[] discoverServiceDescriptors(Class aClass);

	public ServerBusService[] discoverServices(Class aClass, ClusterServiceDescriptor clusterServiceDescriptor);

	public String getClusterName();

	public String getDomainName();

	public ClusterMemberInfo[] getMembers();

	public void publishService(ServerBusService serverBusService, ClusterServiceDescriptor clusterServiceDescriptor);

	public void removeClusterGroupListener(ClusterGroupListener clusterGroupListener);

	public void removeClusterServiceListener(ClusterServiceListener clusterServiceListener, Class aClass);

	public void revokeService(ServerBusService service);
}
