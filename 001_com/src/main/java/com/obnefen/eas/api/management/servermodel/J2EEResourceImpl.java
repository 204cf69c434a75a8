package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.model.J2EEResource;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Base of the managed objects of server resources; subclasses bring the
 * MBean interface they are registered with.
 */
public abstract class J2EEResourceImpl
	extends AbstractJ2EEManagedObject
			implements J2EEResource
{

	public J2EEResourceImpl(MBeanServer server, ObjectName objectName)
		throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		super(server, objectName);
	}
}
