package com.obnefen.eas.web.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.j2ee.statistics.Stats;

/**
 * Management view of one servlet of a web module: its service time statistics.
 */
public interface ServletMOMBean extends J2EEManagedObject
{
	public Stats getStats() throws RemoteException;

	public Stats getstats() throws RemoteException;
}
