package com.obnefen.eas.api.clientcontainer;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface through which the administration tools watch and message
 * the connected application clients.
 */
public interface b extends Remote {

	/**
	 * The clients that polled within the timeout.
	 */
	public a[] listClients() throws RemoteException;

	/**
	 * Queues a message for the clients it is addressed to.
	 */
	public void publishMessage(d msg) throws RemoteException;
}
