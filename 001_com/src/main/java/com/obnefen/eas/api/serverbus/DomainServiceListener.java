package com.obnefen.eas.api.serverbus;

import java.util.EventListener;

/**
 * Learns of services published in and revoked from a domain group.
 */
public interface DomainServiceListener extends EventListener {

	public void serviceAdded(ServerBusService service, DomainServiceDescriptor descriptor);

	public void serviceRemoved(ServerBusService service, DomainServiceDescriptor descriptor);
}
