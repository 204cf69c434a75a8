/*
 * Declares the same publish-and-discover shape as ClusterGroup at domain scope. Descriptors from
 * createServiceDescriptor are passed to publishService and to the discovery calls, which declare
 * IOException. Service listeners are added and removed per service class.
 */
package com.obnefen.eas.api.serverbus;

import java.io.IOException;

public interface DomainGroup {

	public void addDomainServiceListener(DomainServiceListener listener, Class serviceClass);

	public DomainServiceDescriptor createServiceDescriptor();

	public ServerBusService discoverService(Class serviceClass, DomainServiceDescriptor desc) throws IOException;

	public ServerBusService[] discoverServices(Class serviceClass, DomainServiceDescriptor desc) throws IOException;

	public String getDomainName();

	public DomainMemberInfo[] getMembers();

	public void publishService(ServerBusService service, DomainServiceDescriptor desc) throws IOException;

	public void removeDomainServiceListener(DomainServiceListener listener, Class serviceClass);
}
