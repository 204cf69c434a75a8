package com.obnefen.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A byte array read remotely piece by piece; {@link RemoteByteArrayStub} is its client stub.
 */
public interface p extends Remote
{
    /** Returns the next piece, or null when everything has been read. */
    public byte[] getNext() throws RemoteException;
}
