package com.obnefen.eas.util;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 * Client side of a remote object found by its JNDI name or URL. The object is looked up on the
 * first call and kept; a call that fails with a RemoteException drops it, so the next call looks
 * it up again, e.g. after the server was restarted.
 */
public class e
{
    private static final Category log = Category.getInstance(e.class);

    protected Class remoteInterface;
    protected String url;
    protected Remote remote;

    public e(Class remoteInterface, String url)
    {
        this.remoteInterface = remoteInterface;
        this.url = url;
    }

    /**
     * A failed lookup is reported as a ConnectException, since the server cannot be reached.
     */
    protected synchronized Remote getRemote() throws RemoteException
    {
        if (remote == null)
        {
            try
            {
                Object ref = new InitialContext().lookup(url);
                remote = (Remote) PortableRemoteObject.narrow(ref, remoteInterface);
            }
            catch (NamingException ex)
            {
                throw new ConnectException("Unable to look up " + url, ex);
            }
        }
        return remote;
    }

    protected synchronized void resetRemote()
    {
        remote = null;
    }

    /**
     * One call on the remote object: run gets the object and does the call.
     */
    protected abstract class _anonymous_
    {
        public abstract Object run(Remote remote) throws Exception, RemoteException;

        public Object exec() throws Exception
        {
            try
            {
                return run(getRemote());
            }
            catch (RemoteException ex)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Call on " + url + " failed", ex);
                }
                resetRemote();
                throw ex;
            }
        }
    }
}
