/*
 * Management interface exposing the HSQLDB port and enabled flag as read-write attributes; each
 * method may throw RemoteException.
 */
package com.obnefen.eas.hsqldb;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

public interface HSQLDBMOMBean extends J2EEManagedObject
{
	public int getPort() throws RemoteException;
	public void setPort(int port) throws RemoteException;
	
	public void setEnabled(boolean enabled) throws RemoteException;
	public boolean isEnabled() throws RemoteException;	
}
