/*
 * Passes each key store call from management straight to the SecurityModule given at construction,
 * whose synchronized methods hold the stores and write the preferences.
 */
package com.obnefen.eas.security;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;

import java.rmi.RemoteException;

/**
 * The security kernlet's key and trust stores under management.
 */
public class SecurityResourceMO extends AbstractJ2EEManagedObject implements SecurityResourceMOMBean
{
	protected SecurityModule module;

	public SecurityResourceMO(SecurityModule module) throws RemoteException
	{
		this.module = module;
	}

	public SSLKeyStore getSSLKeyStore(String name)
	{
		return module.getSSLKeyStore(name);
	}

	/**
	 * Named with a lower-case s, as the MBean interface declares it.
	 */
	public void updateSSLKeystore(SSLKeyStore keyStore)
	{
		module.updateSSLKeyStore(keyStore);
	}

	public void deleteSSLKeyStore(String name)
	{
		module.deleteSSLKeyStore(name);
	}
}
