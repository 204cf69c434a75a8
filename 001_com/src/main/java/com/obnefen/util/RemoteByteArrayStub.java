/*
 * Client-side RMI proxy that forwards each getNext call through its RemoteRef and returns the byte
 * array the remote side yields. A static initializer loads the interface by name and looks up
 * getNext once by reflection, and every call reuses that Method.
 */
package com.obnefen.util;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteByteArrayStub extends RemoteStub implements p
{
    private static final long serialVersionUID = 2 ;

    private static Method getNextMethod ;

    static Class remoteByteArrayClass ;

    static
    {
        try
        {
            // The Class is cached in remoteByteArrayClass so later lookups skip Class.forName; if
            // the method is missing, class initialization fails with NoSuchMethodError.
            getNextMethod = (remoteByteArrayClass != null ? remoteByteArrayClass : (remoteByteArrayClass = classLoad(
                    "com.obnefen.util.p"))).
                    getMethod("getNext") ;
        }
        catch (NoSuchMethodException e)
        {
            throw new NoSuchMethodError(
                    "stub class initialization failed") ;
        }
    }

    public RemoteByteArrayStub(RemoteRef ref)
    {
        super(ref) ;
    }

    static Class classLoad(String className)
    {
        try
        {
            return Class.forName(className) ;
        }
        catch (ClassNotFoundException cnfe)
        {
            // Rethrown as an Error so the failure can leave the static initializer, which may not
            // throw checked exceptions.
            throw new NoClassDefFoundError(cnfe.getMessage()) ;
        }
    }

    public byte[] getNext() throws java.rmi.RemoteException
    {
        try
        {
            // null because getNext takes no arguments; the long is passed as the operation hash
            // that RemoteRef.invoke expects.
            return (byte[]) ref.invoke(this, getNextMethod,
                    null,
                    -2547815958400723331L) ;
        }
        catch (RuntimeException e)
        {
            throw e ;
        }
        catch (java.rmi.RemoteException e)
        {
            throw e ;
        }
        catch (Exception e)
        {
            // Runtime and remote exceptions pass through unchanged, and any other checked
            // exception is wrapped so getNext only ever declares RemoteException.
            throw new UnexpectedException(
                    "undeclared checked exception", e) ;
        }
    }
}
