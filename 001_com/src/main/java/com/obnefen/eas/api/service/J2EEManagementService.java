package com.obnefen.eas.api.service;

import javax.management.MBeanServer;

/**
 * Gives the kernlets the MBean server their managed objects are registered
 * with, and the parts of the object names that identify this server.
 */
public interface J2EEManagementService {

	public MBeanServer getMBeanServer();

	/**
	 * The JMX domain of the managed objects.
	 */
	public String getDomainNamePart();

	/**
	 * The name of this server as it appears in the object names.
	 */
	public String getServerNamePart();

	/**
	 * Whether the MBean server can be reached remotely.
	 */
	public boolean isRemoteMBeanServerAvailable();
}
