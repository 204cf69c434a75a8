package com.obnefen.eas.api.serverbus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ServerBusService extends Remote {

	public String getServerName() throws RemoteException;
}
