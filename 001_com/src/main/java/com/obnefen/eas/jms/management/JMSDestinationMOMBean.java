/*
 * Management interface implemented by JMSDestinationMO: four read-only attributes fixed at
 * creation, and remove, which passes the work to the owning resource's removeDestination.
 */
package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of one JMS destination (j2eeType=JMSDestination).
 */
public interface JMSDestinationMOMBean extends J2EEManagedObject
{
    public String getName() throws RemoteException;

    public String getDescription() throws RemoteException;

    public String getJndiName() throws RemoteException;

    public String getType() throws RemoteException;

    public void remove() throws Exception;
}
