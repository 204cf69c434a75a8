/*
 * Exposes a system container as a JMX MBean: the base constructor exports it and registers it, it
 * reports itself as an event provider with four event types, and getDeployedObjects queries the
 * MBean server for applications and modules in this container.
 */
package com.obnefen.eas.api.management.servermodel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Implements the JMX support for a J2EESystemContainer.
 */
public abstract class J2EESystemContainerImpl
	extends AbstractJ2EEManagedObject
			implements J2EESystemContainerImplMBean
{

	/**
	 */
	public J2EESystemContainerImpl(MBeanServer server, ObjectName objectName)
		throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		super(server, objectName);
	}

	/**
	 */
	// return true, this is an m-bean with notification support
	public boolean isEventProvider()
	{
		return true;
	}

	/**
	 */
	public String[] getEventTypes()
	{
		return new String[]{"j2ee.state.running", "j2ee.state.stopped", "j2ee.object.created", "j2ee.object.deleted"};
	}

	/**
	 */
	public String[] getDeployedObjects()
		throws RemoteException, JMException
	{
		String result[] = null;

		Collection names = new ArrayList();

		// With name=sc1 and J2EEServer=srv, keyList is
		// ",J2EESystemContainer=sc1,J2EEServer=srv,*"; the trailing * allows further keys such as
		// name.
		String keyList = ",J2EESystemContainer=" + objectName.getKeyProperty("name") + ",J2EEServer=" + objectName.getKeyProperty("J2EEServer") + ",*";

		// All five queries add to one list, so the results are grouped by j2eeType in this order.
		collectObjectNamesInto(names, "j2eeType=J2EEApplication" + keyList);
		collectObjectNamesInto(names, "j2eeType=EJBModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=WebModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=ResourceAdapterModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=AppClientModule" + keyList);

		result = new String[names.size()];
		names.toArray(result);

		return result;
	}
}
