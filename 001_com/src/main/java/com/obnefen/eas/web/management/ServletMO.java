/*
 * Exposes one servlet as a managed object registered with the given MBean server under the given
 * name, and reports its statistics. The stats object is built once in the constructor from the web
 * component, and every getStats call refreshes it with update before returning that same shared
 * instance, so callers see current values.
 */
package com.obnefen.eas.web.management;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.metamodel.WebComponent;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

/**
 * Management object of one servlet; its statistics are sampled from the web component when they
 * are asked for.
 */
public class ServletMO extends AbstractJ2EEManagedObject implements ServletMOMBean
{
	protected ServletMOStats stats;

	public ServletMO(MBeanServer mbeanServer, ObjectName name, WebComponent servletComponent)
		throws NotCompliantMBeanException, InstanceAlreadyExistsException,
			   MBeanRegistrationException, RemoteException
	{
		super(mbeanServer, name);
		this.stats = new ServletMOStats(servletComponent);
	}

	public Stats getStats() throws RemoteException
	{
		stats.update();
		return stats;
	}

	/**
	 * Lower-case variant declared by the MBean interface; it delegates to getStats, so it
	 * refreshes the statistics too.
	 */
	public Stats getstats() throws RemoteException
	{
		return getStats();
	}

	public boolean isStatisticsProvider() throws RemoteException
	{
		return true;
	}
}
