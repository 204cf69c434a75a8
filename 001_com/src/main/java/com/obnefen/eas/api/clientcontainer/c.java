package com.obnefen.eas.api.clientcontainer;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface through which application clients poll the server for
 * messages addressed to them.
 */
public interface c extends Remote {

	/**
	 * The messages published for the client since its last poll. The client is
	 * registered on its first poll; <CODE>active</CODE> tells whether it is in use.
	 */
	public d[] checkForNewMessages(String id, boolean active) throws RemoteException;

	/**
	 * Forgets the client.
	 */
	public void disconnectClient(String id) throws RemoteException;
}
