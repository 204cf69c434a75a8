/*
 * Remote interface of the bean that ListenerRegistrationImpl creates from its home handle on each
 * call. Both methods have the same signatures as the j2ee ListenerRegistration ones, so that class
 * passes its arguments straight through.
 */
package com.obnefen.eas.util.management;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Remote view of the listener registration bean: adds and removes notification listeners on
 * the server's MBeans.
 */
public interface ObnefenListenerRegistration extends EJBObject
{
    /**
     * As an EJB remote method it must declare RemoteException, which ListenerRegistrationImpl lets
     * propagate to its own caller.
     */
    public void addNotificationListener(ObjectName name, NotificationListener listener,
            NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, RemoteException;

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException, RemoteException;
}
