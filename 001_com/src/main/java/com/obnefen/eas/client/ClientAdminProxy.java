/*
 * Forwards both strategy calls to a remote object of the interface class loaded by
 * remoteInterfaceClass, which the superclass receives together with the URL. Every call's outcome
 * is reported to the attached connection manager. A RemoteException marks the server unavailable
 * and does not propagate, and any other exception is rethrown wrapped in
 * UndeclaredThrowableException.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.clientcontainer.c;
import com.obnefen.eas.api.clientcontainer.d;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Connection strategy that polls the server-side client admin for new messages
 * and disconnects clients through remote calls.
 */
public class ClientAdminProxy extends com.obnefen.eas.util.e implements ConnectionStrategy
{	
	f connectionManager;
	
    public ClientAdminProxy(String url) throws ClassNotFoundException
    {
        super(remoteInterfaceClass(), url);
    }
    
    /**
     * Cache for the loaded remote interface class, filled on first use by remoteInterfaceClass.
     */
    static Class remoteClass;
    
    private static Class remoteInterfaceClass() throws ClassNotFoundException
    {
    	Class cls = remoteClass;
    	
    	if (cls == null)
    	{
	        try
			{
	    		cls = Class.forName("com.obnefen.eas.api.clientcontainer.c");
	    	}
	        catch (ClassNotFoundException e)
	        {
	            // A missing class surfaces as NoClassDefFoundError, an Error, rather than as the
	            // declared checked exception.
	            throw new java.lang.NoClassDefFoundError( e.getMessage() );
	        }
	        
	        remoteClass = cls;
    	}	        
        
        return cls;
    }
    
	public d[] checkForNewMessages(final String appClientName, final boolean clientIsActive) 
	{
		try
		{
            // The run body casts the Remote it receives to the remote interface and forwards the
            // call with the captured final arguments; exec supplies that Remote.
            d[] messages = (d[]) 
                new _anonymous_()
                {
                    public Object run(Remote remote) throws Exception, RemoteException
                    {
                    	c pro = (c) remote;

                        return pro.checkForNewMessages(appClientName, clientIsActive);
                    }
                }.exec();

            // Success reports the server as available; the manager is optional and may be null.
            if (connectionManager != null)
	        {
	            connectionManager.setServerCurrentlyAvailable(true);
	        }
            
            return messages;
		} 
        catch (RemoteException e)
        {
            if (connectionManager != null)
	        {
	            connectionManager.setServerCurrentlyAvailable(false);
	        }
            
            // Returning an empty array lets the caller's polling carry on while the server is
            // unreachable.
            return new d[0];
        }
        catch (Exception e)
		{             
			throw new UndeclaredThrowableException(e, "during client-admin invocation");
		}	
	}

	/**
	 * Same success and failure handling as checkForNewMessages, except that a RemoteException is
	 * swallowed and nothing is returned.
	 */
	public void disconnectClient(final String appClientName) 
	{
		try
		{
            new _anonymous_()
            {
                public Object run(Remote remote) throws Exception, RemoteException
                {
                	c pro = (c) remote;
                    pro.disconnectClient(appClientName);
                    return null;
                }
            }.exec();

            if (connectionManager != null)
	        {
	            connectionManager.setServerCurrentlyAvailable(true);
	        }
		} 
        catch (RemoteException e)
        {
            if (connectionManager != null)
	        {
	            connectionManager.setServerCurrentlyAvailable(false);
	        }    
        }
        catch (Exception e)
		{
			throw new UndeclaredThrowableException(e, "during client-admin invocation");
		}
	}

    public void setConnectionManager(f connectionManager) 
    {
        this.connectionManager = connectionManager;
    }
}
