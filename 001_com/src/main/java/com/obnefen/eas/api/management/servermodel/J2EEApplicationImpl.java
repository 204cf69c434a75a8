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
	 * The object names of the modules of this application: EJB modules first,
	 * then web, resource adapter and application client modules.
	 */
	public String[] getModules()
		throws RemoteException, JMException
	{
		Collection names = new ArrayList();
		String keyList = ",J2EEApplication=" + objectName.getKeyProperty("name") + ",J2EEServer=" + objectName.getKeyProperty("J2EEServer") + ",*";

		collectObjectNamesInto(names, "j2eeType=EJBModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=WebModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=ResourceAdapterModule" + keyList);
		collectObjectNamesInto(names, "j2eeType=AppClientModule" + keyList);

		String[] result = new String[names.size()];
		names.toArray(result);
		return result;
	}
}
