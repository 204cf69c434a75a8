/*
 * Declares what a management client can read and change of one mail configuration. Its name is
 * read-only; description, JNDI name, sender, user and host are read-write; remove deletes the
 * whole configuration. Each method may throw RemoteException because the view is reached remotely.
 */
package com.obnefen.eas.mail;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of one mail configuration.
 */
public interface MailConfMOMBean extends J2EEManagedObject
{
	public String getName() throws RemoteException;

	public String getDescription() throws RemoteException;

	public void setDescription(String description) throws RemoteException;

	public String getJndiName() throws RemoteException;

	public void setJndiName(String jndiName) throws RemoteException;

	public String getMailFrom() throws RemoteException;

	public void setMailFrom(String mailFrom) throws RemoteException;

	public String getMailUser() throws RemoteException;

	public void setMailUser(String mailUser) throws RemoteException;

	public String getMailHost() throws RemoteException;

	public void setMailHost(String mailHost) throws RemoteException;

	public void remove() throws RemoteException;
}
