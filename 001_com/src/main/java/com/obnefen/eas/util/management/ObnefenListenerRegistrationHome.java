package com.obnefen.eas.util.management;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the bean that registers notification listeners with the server's MBeans on behalf of
 * management clients.
 */
public interface ObnefenListenerRegistrationHome extends EJBHome
{
    public ObnefenListenerRegistration create() throws CreateException, RemoteException;
}
