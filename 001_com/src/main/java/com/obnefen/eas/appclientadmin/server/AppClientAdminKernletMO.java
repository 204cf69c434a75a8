/*
 * JMX management object for the application client administration kernlet. The constructor hands
 * the MBean server and object name to the managed-object superclass. listClients and
 * publishMessage forward to the owning kernlet, which passes them on to its administrator.
 */
package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class AppClientAdminKernletMO extends AbstractJ2EEManagedObject implements AppClientAdminKernletMOMBean
{

    /**
     * Set once at construction; the kernlet passes itself here from doStart.
     */
    private final AppClientAdminKernlet owner;

    public AppClientAdminKernletMO(MBeanServer mbeanServer, ObjectName jmxObjectName, AppClientAdminKernlet owner) throws NotCompliantMBeanException, InstanceAlreadyExistsException,
            MBeanRegistrationException, RemoteException
    {
        super(mbeanServer, jmxObjectName);
        this.owner = owner;
    }

    public com.obnefen.eas.api.clientcontainer.a[] listClients()
    {
        return owner.listClients();
    }

    public void publishMessage(d msg)
    {
        owner.publishMessage(msg);
    }

}
