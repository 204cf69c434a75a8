package com.obnefen.eas.orb;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of the ORB of a server (j2eeType=ORBResource).
 */
public interface ORBResourceMOMBean extends J2EEManagedObject
{
    /**
     * The name of the thread pool serving requests.
     */
    public String getThreadPoolName() throws RemoteException;

    /**
     * The name of the thread pool accepting connections.
     */
    public String getAcceptorThreadPoolName() throws RemoteException;
}
