package com.obnefen.eas.api.serverbus;

public interface DomainGroup {

	public void addDomainServiceListener(DomainServiceListener domainServiceListener, Class aClass);

	public DomainServiceDescriptor createServiceDescriptor();

	public ServerBusService discoverService(Class aClass, DomainServiceDescriptor domainServiceDescriptor);

	public ServerBusService[] discoverServices(Class aClass, DomainServiceDescriptor domainServiceDescriptor);

	public String getDomainName();

	public DomainMemberInfo[] getMembers();

	public void publishService(ServerBusService serverBusService, DomainServiceDescriptor domainServiceDescriptor);

	public void removeDomainServiceListener(DomainServiceListener domainServiceListener, Class aClass);
}
