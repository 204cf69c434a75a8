package com.obnefen.eas.api.serverbus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A service published on the server bus; reached remotely.
 */
public interface ServerBusService extends Remote {

	public String getServerName() throws RemoteException;
}
