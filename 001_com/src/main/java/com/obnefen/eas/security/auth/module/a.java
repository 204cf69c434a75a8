package com.obnefen.eas.security.auth.module;

import com.obnefen.eas.api.service.c;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.LoginException;

/**
 * The server's authentication service as seen by a login module: looked up by its JNDI name on
 * the first call and kept for the calls after it.
 */
public class a implements c
{
    protected String jndiName;
    protected c service;

    public a(String jndiName)
    {
        this.jndiName = jndiName;
    }

    public boolean authenticate(String user, String password, String type) throws RemoteException, LoginException
    {
        return getService().authenticate(user, password, type);
    }

    protected synchronized c getService() throws RemoteException
    {
        if (service == null)
        {
            try
            {
                service = (c) PortableRemoteObject.narrow(new InitialContext().lookup(jndiName), c.class);
            }
            catch (NamingException ex)
            {
                throw new RemoteException("Unable to look up " + jndiName, ex);
            }
        }
        return service;
    }
}
