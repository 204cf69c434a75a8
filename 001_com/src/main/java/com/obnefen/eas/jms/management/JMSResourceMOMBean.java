package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of the JMS resource of a server (j2eeType=JMSResource).
 */
public interface JMSResourceMOMBean extends J2EEManagedObject
{
    /**
     * @param type "javax.jms.Topic" or "javax.jms.Queue"
     */
    public void createDestination(String name, String description, String jndiName, String type)
            throws Exception;

    /**
     * @param type "javax.jms.TopicConnectionFactory" or "javax.jms.QueueConnectionFactory"
     */
    public void createConnectionFactory(String name, String description, String jndiName,
            String type, String userName, String password, String clientId) throws Exception;

    public String[] getDestinations() throws RemoteException;

    public String[] getConnectionFactories() throws RemoteException;
}
