/*
 * Management interface implemented by JMSConnectionFactoryMO. It declares read-only attributes
 * fixed at creation plus remove, and no password getter, so the password given at creation cannot
 * be read back through it.
 */
package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of one JMS connection factory (j2eeType=JMSConnectionFactory).
 */
public interface JMSConnectionFactoryMOMBean extends J2EEManagedObject
{
    public String getName() throws RemoteException;

    public String getDescription() throws RemoteException;

    public String getJndiName() throws RemoteException;

    public String getType() throws RemoteException;

    public String getUserName() throws RemoteException;

    public String getClientId() throws RemoteException;

    public void remove() throws Exception;
}
