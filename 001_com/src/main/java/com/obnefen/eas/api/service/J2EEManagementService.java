package com.obnefen.eas.api.service;

public interface J2EEManagementService {
	public java.lang.String getDomainNamePart();
	public java.lang.Object getMBeanServer();
	public javax.management.MBeanServer getServerNamePart();
	public boolean isRemoteMBeanServerAvailable();
}
