package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of the server's thread pools: lists, creates and removes them.
 */
public interface ThreadPoolResourceMOMBean extends J2EEManagedObject
{
	public String[] getThreadPoolNames() throws RemoteException;

	public void createThreadPool(String name, String description, int maxThreadCount) throws RemoteException;

	public void removeThreadPool(String name) throws RemoteException;
}
