package com.obnefen.eas.api.serverbus;

import java.util.EventListener;

/**
 * Learns of services published in and revoked from a cluster group.
 */
public interface ClusterServiceListener extends EventListener {

	public void serviceAdded(ServerBusService service, ClusterServiceDescriptor descriptor);

	public void serviceRemoved(ServerBusService service, ClusterServiceDescriptor descriptor);
}
