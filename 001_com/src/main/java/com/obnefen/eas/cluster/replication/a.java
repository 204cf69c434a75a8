package com.obnefen.eas.cluster.replication;

import com.obnefen.eas.api.b.q;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ServerBusService;

import javax.rmi.PortableRemoteObject;

/**
 * Finds the replica space that a server of a cluster offers on the server bus.
 */
public class a
{
	/**
	 * The replica space of the given server for the given system container, or null when the
	 * server offers none.
	 */
	public static q getReplicaSpace(ClusterGroup clusterGroup, String serverName, String sysContainerName) throws Exception
	{
		ClusterServiceDescriptor csd = clusterGroup.createServiceDescriptor();
		csd.setServerName(serverName);
		csd.setClusterName(sysContainerName);

		ServerBusService service = clusterGroup.discoverService(q.class, csd);
		if (service == null)
		{
			return null;
		}
		return (q) PortableRemoteObject.narrow(service, q.class);
	}
}
