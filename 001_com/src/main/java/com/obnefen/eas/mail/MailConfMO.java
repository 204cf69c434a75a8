/*
 * Holds one mail configuration in memory and mirrors it in its preferences node. The constructor
 * reads the values. Each setter writes the new value back and, except for the description, has the
 * kernlet rebind the mail session so that the naming service serves the new settings. The kernlet
 * is reached through the owning resource.
 */
package com.obnefen.eas.mail;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;

/**
 * One mail configuration and its preferences node. A change is kept in the
 * preferences and the session bound under the JNDI name is replaced.
 */
public class MailConfMO extends AbstractJ2EEManagedObject implements MailConfMOMBean
{
	protected MailResourceMO	resource;
	protected b					preferences;
	protected String			name;
	protected String			description;
	protected String			jndiName;
	protected String			mailFrom;
	protected String			mailUser;
	protected String			mailHost;

	public MailConfMO(MailResourceMO resource, b preferences, String name) throws RemoteException
	{
		this.resource = resource;
		this.preferences = preferences;
		this.name = name;
		// A missing description reads as the empty string; the other values stay null when absent,
		// and a null JNDI name keeps the kernlet from binding anything.
		this.description = preferences.get("description", "");
		this.jndiName = preferences.get("jndiName", null);
		this.mailFrom = preferences.get("mailFrom", null);
		this.mailUser = preferences.get("mailUser", null);
		this.mailHost = preferences.get("mailHost", null);
	}

	public MailSession getMailSession()
	{
		// A new session object on each call, built from the current values, so a rebind after a
		// setter carries the change.
		return new MailSession(name, mailFrom, mailHost, mailUser);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
		preferences.put("description", description);
	}

	public String getJndiName()
	{
		return jndiName;
	}

	/**
	 * The session moves from the old name to the new one.
	 */
	public void setJndiName(String jndiName)
	{
		// Unbinding under the old name first keeps it from holding a stale session; bind then uses
		// the new name, and a null name binds nothing.
		resource.kernlet.unbind(this);
		this.jndiName = jndiName;
		preferences.put("jndiName", jndiName);
		resource.kernlet.bind(this);
	}

	public String getMailFrom()
	{
		return mailFrom;
	}

	public void setMailFrom(String mailFrom)
	{
		this.mailFrom = mailFrom;
		preferences.put("mailFrom", mailFrom);
		// Before the kernlet starts, bind does nothing and the value is only stored.
		resource.kernlet.bind(this);
	}

	public String getMailUser()
	{
		return mailUser;
	}

	public void setMailUser(String mailUser)
	{
		this.mailUser = mailUser;
		preferences.put("mailUser", mailUser);
		resource.kernlet.bind(this);
	}

	public String getMailHost()
	{
		return mailHost;
	}

	public void setMailHost(String mailHost)
	{
		this.mailHost = mailHost;
		preferences.put("mailHost", mailHost);
		resource.kernlet.bind(this);
	}

	public void remove() throws RemoteException
	{
		// The owning resource drops this configuration from its map, unbinds it, deletes its
		// preferences node and unregisters it.
		resource.removeMailConf(name);
	}
}
