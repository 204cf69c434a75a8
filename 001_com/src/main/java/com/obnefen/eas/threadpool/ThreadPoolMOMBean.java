/*
 * Methods of a thread pool that are exposed remotely, each declaring RemoteException. ThreadPoolMO
 * implements them, and its two setters also store the new value so the pool is rebuilt with it.
 */
package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of one thread pool.
 */
public interface ThreadPoolMOMBean extends J2EEManagedObject
{
	public String getName() throws RemoteException;

	public String getDescription() throws RemoteException;

	public void setDescription(String description) throws RemoteException;

	public int getMaxThreadCount() throws RemoteException;

	/**
	 * Raising the count starts workers at once on a running pool.
	 */
	public void setMaxThreadCount(int maxThreadCount) throws RemoteException;

	public int getThreadCount() throws RemoteException;

	public int getInactiveThreadCount() throws RemoteException;

	public int getJobsInQueueCount() throws RemoteException;

	public Object getStats() throws RemoteException;

	public void remove() throws RemoteException;
}
