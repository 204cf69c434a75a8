/*
 * Keeps the server's mail configurations by name and in step with the preferences, the naming
 * service and the MBean server. configure loads one MailConfMO per child node. createMailConf
 * writes a new node, then registers and binds the new configuration. removeMailConf drops a
 * configuration from the map, unbinds it, deletes its node and unregisters it. Registering a
 * configuration waits until this object has an MBean server.
 */
package com.obnefen.eas.mail;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * The mail configurations of the Mail kernlet, kept in its "mailConfs"
 * preferences node: one child node a configuration, with its description,
 * jndiName, mailFrom, mailUser and mailHost.
 */
public class MailResourceMO extends AbstractJ2EEManagedObject implements MailResourceMOMBean
{
	static final Category log = Category.getInstance(MailResourceMO.class);

	protected MailResourceKernlet	kernlet;
	protected b						confsPreferences;
	/**
	 * Keeps names in insertion order, so listings follow the order of the preferences' children
	 * and then the order of creation.
	 */
	protected Map					confs	= new LinkedHashMap();

	public MailResourceMO(MailResourceKernlet kernlet) throws RemoteException
	{
		this.kernlet = kernlet;
	}

	/**
	 * Creates a configuration for each child of the "mailConfs" node.
	 */
	public void configure(b preferences) throws Exception
	{
		confsPreferences = preferences.node("mailConfs");
		String[] children = confsPreferences.childrenNames();
		for (int n = 0; n < children.length; n++)
		{
			confs.put(children[n], new MailConfMO(this, confsPreferences.node(children[n]), children[n]));
		}
	}

	public Iterator getMailConfs()
	{
		return confs.values().iterator();
	}

	public String[] getMailConfNames()
	{
		return (String[]) confs.keySet().toArray(new String[confs.size()]);
	}

	public void createMailConf(String name, String description, String jndiName, String mailFrom, String mailUser,
			String mailHost) throws RemoteException
	{
		// Duplicate names are rejected before anything is written, so an existing node is never
		// overwritten.
		if (confs.containsKey(name))
		{
			throw new IllegalArgumentException("A mail configuration named " + name + " exists already");
		}
		b confPreferences = confsPreferences.node(name);
		// A null description is stored as the empty string, the same value MailConfMO reads back
		// for a missing one.
		confPreferences.put("description", description == null ? "" : description);
		confPreferences.put("jndiName", jndiName);
		confPreferences.put("mailFrom", mailFrom);
		confPreferences.put("mailUser", mailUser);
		confPreferences.put("mailHost", mailHost);
		MailConfMO mo = new MailConfMO(this, confPreferences, name);
		confs.put(name, mo);
		// Until this object has an MBean server, register does nothing, and bind does nothing
		// before the kernlet starts; a configuration created early is only stored, and doStart
		// registers and binds it later.
		register(mo);
		kernlet.bind(mo);
	}

	public void removeMailConf(String name) throws RemoteException
	{
		// Dropped from the map first, so the name is free again even if the cleanup below fails.
		MailConfMO mo = (MailConfMO) confs.remove(name);
		if (mo == null)
		{
			throw new IllegalArgumentException("No mail configuration named " + name);
		}
		// Unbound before its node is deleted; errors from deleting the node or unregistering are
		// logged and not passed to the caller.
		kernlet.unbind(mo);
		try
		{
			confsPreferences.node(name).removeNode();
			// A configuration that was never registered has no object name and is skipped here.
			if (mo.objectName() != null)
			{
				mo.unregister();
			}
		}
		catch (Exception e)
		{
			log.error("Failed to remove mail configuration: " + name, e);
		}
	}

	/**
	 * Registers a configuration beside this object, once this object is
	 * registered itself.
	 */
	protected void register(MailConfMO mo)
	{
		if (getMBeanServer() != null)
		{
			try
			{
				// The object name reuses this object's name and J2EEServer key properties, so the
				// configuration is listed under this resource; a failure is logged and leaves it
				// unregistered.
				mo.exportAndRegisterWithMBeanServer(getMBeanServer(), new ObjectName(Util.createMailConfName(mo.getName(),
						objectName().getKeyProperty("name"), objectName().getKeyProperty("J2EEServer"), null)));
			}
			catch (Exception e)
			{
				log.error("Failed to register ManagedObject representing the mail configuration: " + mo.getName(), e);
			}
		}
	}
}
