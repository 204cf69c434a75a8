/*
 * Declares the operations of a cluster group. These are listeners for membership and for services
 * of one class, publishing and revoking ServerBusService objects under a ClusterServiceDescriptor,
 * and discovering them again. createServiceDescriptor supplies descriptors, and
 * discoverServiceDescriptors returns the same descriptor type that discoverService and
 * discoverServices take. The discovery and publish methods declare IOException.
 */
package com.obnefen.eas.api.serverbus;

import java.io.IOException;

public interface ClusterGroup {

	public void addClusterGroupListener(ClusterGroupListener listener);

	public void addClusterServiceListener(ClusterServiceListener listener, Class serviceClass);

	public ClusterServiceDescriptor createServiceDescriptor();

	/**
	 * This takes a service class and service object pair, unlike revokeService, which takes only
	 * the service.
	 */
	public void discardDiscoveredService(Class serviceClass, Object service);

	public ServerBusService discoverService(Class serviceClass, ClusterServiceDescriptor desc) throws IOException;

	public ClusterServiceDescriptor[] discoverServiceDescriptors(Class serviceClass) throws IOException;

	public ServerBusService[] discoverServices(Class serviceClass, ClusterServiceDescriptor desc) throws IOException;

	public String getClusterName();

	public String getDomainName();

	public ClusterMemberInfo[] getMembers();

	public void publishService(ServerBusService service, ClusterServiceDescriptor desc) throws IOException;

	public void removeClusterGroupListener(ClusterGroupListener listener);

	public void removeClusterServiceListener(ClusterServiceListener listener, Class serviceClass);

	public void revokeService(ServerBusService service);
}
