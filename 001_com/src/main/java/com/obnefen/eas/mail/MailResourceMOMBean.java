package com.obnefen.eas.mail;

import com.obnefen.eas.api.management.model.J2EEResource;

import java.rmi.RemoteException;

/**
 * Management view of the server's mail configurations: lists, creates and removes them.
 */
public interface MailResourceMOMBean extends J2EEResource
{
	public String[] getMailConfNames() throws RemoteException;

	public void createMailConf(String name, String description, String jndiName, String mailFrom, String mailUser,
			String mailHost) throws RemoteException;

	public void removeMailConf(String name) throws RemoteException;
}
