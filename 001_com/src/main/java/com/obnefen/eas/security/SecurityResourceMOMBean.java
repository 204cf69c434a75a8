package com.obnefen.eas.security;

import com.obnefen.eas.api.management.model.J2EEResource;

import java.rmi.RemoteException;

/**
 * Management view of the server's security resource: its SSL key and trust stores.
 */
public interface SecurityResourceMOMBean extends J2EEResource
{
	public SSLKeyStore getSSLKeyStore(String name) throws RemoteException;

	public void updateSSLKeystore(SSLKeyStore keyStore) throws RemoteException;

	public void deleteSSLKeyStore(String name) throws RemoteException;
}
