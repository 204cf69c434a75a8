package com.obnefen.eas.util.management;

import java.rmi.RemoteException;

import javax.ejb.HomeHandle;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.j2ee.ListenerRegistration;
import javax.rmi.PortableRemoteObject;

/**
 * The listener registry handed out by the management EJB. It holds only the handle of the
 * registration bean's home, so it can be sent to the client, and passes each call on to a
 * registration bean created from it.
 */
public class ListenerRegistrationImpl implements ListenerRegistration
{
    private static final long serialVersionUID = 1L;

    protected HomeHandle homeHandle;

    public ListenerRegistrationImpl(HomeHandle homeHandle)
    {
        this.homeHandle = homeHandle;
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener,
            NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, RemoteException
    {
        getRegistration().addNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException, RemoteException
    {
        getRegistration().removeNotificationListener(name, listener);
    }

    protected ObnefenListenerRegistration getRegistration() throws RemoteException
    {
        try
        {
            ObnefenListenerRegistrationHome home = (ObnefenListenerRegistrationHome) PortableRemoteObject
                    .narrow(homeHandle.getEJBHome(), ObnefenListenerRegistrationHome.class);
            return home.create();
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RemoteException("Failed to create the listener registration bean", e);
        }
    }
}
