package com.obnefen.eas.api.management.servermodel;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * JSR-77 managed object of a deployed enterprise application; exported and registered on construction.
 */
public class J2EEApplicationImpl
	extends AbstractJ2EEManagedObject
			implements J2EEApplicationImplMBean
{

	public J2EEApplicationImpl(MBeanServer server, ObjectName objectName)
		throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		super(server, objectName);
	}

	/**
	 * The object names of the EJBModule objects registered under this one.
	 */
	public String[] getModules()
		throws RemoteException, JMException
	{
		return collectObjectNames("j2eeType=EJBModule,J2EEApplication=" + objectName.getKeyProperty("name") + ",J2EEServer=" + objectName.getKeyProperty("J2EEServer") + ",*");
	}
}
