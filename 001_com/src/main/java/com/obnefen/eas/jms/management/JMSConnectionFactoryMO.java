/*
 * Holds the descriptive attributes of one connection factory for management and passes its own
 * removal back to the owning JMSResourceMO. The resource builds it in addConnectionFactory after
 * the kernlet has created the factory, and keeps it in a map by configuration name. remove goes
 * through the resource, so the kernlet entry, the map entry, the registration and the preferences
 * node are undone together. The password given at creation is not kept here.
 */
package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * One connection factory of the JMS resource, as created from the preferences or by
 * createConnectionFactory.
 */
public class JMSConnectionFactoryMO extends AbstractJ2EEManagedObject implements
        JMSConnectionFactoryMOMBean
{
    /**
     * The back reference is used only by remove; transient keeps it out of the Java serialized
     * form of this object.
     */
    protected transient JMSResourceMO resource;

    String name;
    String description;
    String jndiName;
    String type;
    String userName;
    String clientId;

    public JMSConnectionFactoryMO(MBeanServer server, ObjectName objectName,
            JMSResourceMO resource, String name, String description, String jndiName,
            String type, String userName, String clientId) throws NotCompliantMBeanException,
            InstanceAlreadyExistsException, MBeanRegistrationException, RemoteException
    {
        super(server, objectName);
        this.resource = resource;
        this.name = name;
        this.description = description;
        this.jndiName = jndiName;
        this.type = type;
        this.userName = userName;
        this.clientId = clientId;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getJndiName()
    {
        return jndiName;
    }

    public String getType()
    {
        return type;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getClientId()
    {
        return clientId;
    }

    /**
     * Unbinds the factory and removes this managed object.
     */
    public void remove() throws Exception
    {
        // This object does not unregister itself: the resource calls unregister on it only after
        // the kernlet has removed the factory and the map entry is gone.
        resource.removeConnectionFactory(this);
    }
}
