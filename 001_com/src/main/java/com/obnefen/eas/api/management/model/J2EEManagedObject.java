package com.obnefen.eas.api.management.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The attributes every JSR-77 managed object has. Managed objects are
 * exported for remote access, hence the remote interface.
 */
public interface J2EEManagedObject extends Remote {

	public String getObjectName() throws RemoteException;

	public boolean isStateManageable() throws RemoteException;

	public boolean isStatisticsProvider() throws RemoteException;

	public boolean isEventProvider() throws RemoteException;
}
