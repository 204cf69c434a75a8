package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * One topic or queue of the JMS resource, as created from the preferences or by
 * createDestination.
 */
public class JMSDestinationMO extends AbstractJ2EEManagedObject implements JMSDestinationMOMBean
{
    protected transient JMSResourceMO resource;

    String name;
    String description;
    String jndiName;
    String type;

    public JMSDestinationMO(MBeanServer server, ObjectName objectName, JMSResourceMO resource,
            String name, String description, String jndiName, String type)
            throws NotCompliantMBeanException, InstanceAlreadyExistsException,
            MBeanRegistrationException, RemoteException
    {
        super(server, objectName);
        this.resource = resource;
        this.name = name;
        this.description = description;
        this.jndiName = jndiName;
        this.type = type;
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

    /**
     * Removes the destination from the provider and the naming service, and this managed object
     * with it.
     */
    public void remove() throws Exception
    {
        resource.removeDestination(this);
    }
}
