/*
 * Exposes the JTA kernlet's transaction counters and default timeout as a managed resource. Each
 * getter and the timeout setter forward straight to the kernlet, so management always sees the
 * kernlet's current values and nothing is cached here.
 */
package com.obnefen.eas.jta;

import com.obnefen.eas.api.management.servermodel.J2EEResourceImpl;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * The managed object of the JTA kernlet: its transaction counts and default timeout.
 */
public class DefaultJTAImpl extends J2EEResourceImpl implements DefaultJTAImplMBean
{
	/**
	 * Transient, so it is no part of a serialized form; every accessor dereferences it, so it must
	 * be set before any attribute is read.
	 */
	protected transient JTAKernlet kernlet;

	public DefaultJTAImpl(MBeanServer server, ObjectName objectName, JTAKernlet kernlet)
		throws RemoteException, MBeanRegistrationException,
			InstanceAlreadyExistsException, NotCompliantMBeanException
	{
		super(server, objectName);
		this.kernlet = kernlet;
	}

	public long getActiveCount()
	{
		return kernlet.getActiveCount();
	}

	public long getCommittedCount()
	{
		return kernlet.getCommittedCount();
	}

	public long getRolledbackCount()
	{
		return kernlet.getRolledbackCount();
	}

	public int getDefaultTransactionTimeout()
	{
		return kernlet.getDefaultTransactionTimeout();
	}

	/**
	 * No range check is made here; the kernlet decides what to do with the value.
	 */
	public void setDefaultTransactionTimeout(int seconds)
	{
		kernlet.setDefaultTransactionTimeout(seconds);
	}
}
