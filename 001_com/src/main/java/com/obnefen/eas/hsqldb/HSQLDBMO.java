/*
 * Management object for an HSQLDB kernlet, built on the given MBean server and object name through
 * AbstractJ2EEManagedObject. Its port and enabled reads and writes go straight to the kernlet, so
 * it holds no state of its own besides that reference.
 */
package com.obnefen.eas.hsqldb;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class HSQLDBMO extends AbstractJ2EEManagedObject implements HSQLDBMOMBean
{
	protected HSQLDBKernlet kernlet;

	
	public HSQLDBMO(MBeanServer mbeanServer, ObjectName name, HSQLDBKernlet kernlet)
		throws NotCompliantMBeanException, InstanceAlreadyExistsException,
			   MBeanRegistrationException, RemoteException
	{
		super(mbeanServer, name);
		this.kernlet = kernlet;
	}
	
	
	public void setPort(int port)
	{
		// No check is made here; the port value reaches the kernlet unchanged.
		this.kernlet.setPort(port);
	}
	
	
	public int getPort()
	{
		return this.kernlet.getPort();
	}
	

	public void setEnabled(boolean enabled)
	{
		this.kernlet.setEnabled(enabled);
	}
	

	public boolean isEnabled()
	{
		return this.kernlet.isEnabled();
	}
	
}
