/*
 * Declares what a management client sees of the transaction service: three transaction counters as
 * longs and a read-write default timeout in seconds, each reachable remotely.
 */
package com.obnefen.eas.jta;

import com.obnefen.eas.api.management.model.J2EEResource;

import java.rmi.RemoteException;

/**
 * Management view of the transaction service of a server (j2eeType=JTAResource).
 */
public interface DefaultJTAImplMBean extends J2EEResource
{
	public long getActiveCount() throws RemoteException;

	public long getCommittedCount() throws RemoteException;

	public long getRolledbackCount() throws RemoteException;

	public int getDefaultTransactionTimeout() throws RemoteException;

	public void setDefaultTransactionTimeout(int seconds) throws RemoteException;
}
