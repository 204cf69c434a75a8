package com.obnefen.eas.api.management.servermodel;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * JSR-77 managed object of a deployed web module; exported and registered on construction.
 */
public class WebModuleImpl
	extends AbstractJ2EEManagedObject
			implements WebModuleImplMBean
{

	public WebModuleImpl(MBeanServer server, ObjectName objectName)
		throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		super(server, objectName);
	}

	/**
	 * The object names of the Servlet objects registered under this one.
	 */
	public String[] getServlets()
		throws RemoteException, JMException
	{
		return collectObjectNames("j2eeType=Servlet,WebModule=" + objectName.getKeyProperty("name") + ",J2EEServer=" + objectName.getKeyProperty("J2EEServer") + ",*");
	}
}
