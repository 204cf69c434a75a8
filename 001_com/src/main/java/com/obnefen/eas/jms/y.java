package com.obnefen.eas.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The client end of a provider connection, to which the provider pushes deliveries. An empty
 * array serves as a liveness probe.
 */
public interface y extends Remote
{
    void deliver(d[] messages) throws RemoteException;
}
