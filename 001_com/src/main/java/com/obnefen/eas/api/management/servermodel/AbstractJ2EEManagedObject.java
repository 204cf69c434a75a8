package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.a.ManagementState;
import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 * Represents a J2EE managed object. All managed objects have several characteristics in common, which are captured by this
 * abstract class. This class also implements the registration behaviour for the corresponding MBeans.
 * <p>
 *
 */

public abstract class AbstractJ2EEManagedObject
		implements J2EEManagedObject, NotificationBroadcaster {

	/** */
	protected ObjectName objectName;

	/** */
	protected NotificationBroadcasterSupport notificationBroadcaster;

	/** */
	protected transient MBeanServer mbeanServer;

	/**
	 * Construct this managed object without exporting or registering it.
	 * <p>
	 *
	 * @throws RemoteException
	 */
	protected AbstractJ2EEManagedObject() throws RemoteException
	{
	}

	/**
	 * Construct this managed object. This constructor will export the object and register the MBean for the given server and name.
	 * <p>
	 *
	 * @param server
	 * @param objectName
	 * @throws NotCompliantMBeanException
	 * @throws InstanceAlreadyExistsException
	 * @throws MBeanRegistrationException
	 * @throws RemoteException
	 */
	public AbstractJ2EEManagedObject(MBeanServer server, ObjectName objectName)
		throws NotCompliantMBeanException, InstanceAlreadyExistsException,
			MBeanRegistrationException, RemoteException
	{

		// Set before export and registration because registerWithMBeanServer registers under this
		// field.
		this.objectName = objectName;

		// Now export the object as a remote object:
		try
		{
			// Every export, registration and stub lookup runs with the management state pushed;
			// popState sits in finally so the stack is restored even if the call throws.
			StateContext.pushState(getState());
			PortableRemoteObject.exportObject(this);
		}
		finally
		{
			StateContext.popState();
		}

		// Now register with MBeans server:
		registerWithMBeanServer(server);
	}


	/**
	 * Register this with the MBean server.
	 */
	public void registerWithMBeanServer(MBeanServer server) throws NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException, RemoteException
	{
		// Stored even when null; the query and unregister helpers then have no server to use.
		this.mbeanServer = server;

		// no server given: nothing to register with
		if (server != null)
		{
			try
			{
				// Same push/pop pairing as for export, popped whether registration succeeds or
				// throws.
				StateContext.pushState(getState());
				// Now register with MBeans server:
				server.registerMBean(this, objectName);
			}
			finally
			{
				StateContext.popState();
			}
		}
	}

	/**
	 * Exports this MBean and registers it in the given MBean server under the given objectName.
	 *<p>
	 * @param server the MBeanServer with which to register the MBean
	 * @param objectName the objectName with which the MBean is to be registered
	 */
	public void exportAndRegisterWithMBeanServer(MBeanServer server, ObjectName objectName)
			throws NotCompliantMBeanException, InstanceAlreadyExistsException,
			MBeanRegistrationException, RemoteException
	{
		// For objects built with the no-argument constructor, which neither exports nor registers;
		// this performs both steps in the constructor's order.
		this.objectName = objectName;
		try
		{
			StateContext.pushState(getState());
			PortableRemoteObject.exportObject(this);
		}
		finally
		{
			StateContext.popState();
		}
		registerWithMBeanServer(server);

	}

	// ----------------------------- remote object support

	/**
	 */
	public Remote getStub() throws NoSuchObjectException
	{
		try
		{
			StateContext.pushState(getState());
			// PortableRemoteObject.toStub throws NoSuchObjectException if this object has not been
			// exported yet.
			return PortableRemoteObject.toStub(this);
		}
		finally
		{
			StateContext.popState();
		}
	}


	// ----------------------------- J2EEManagedObject support

	/**
	 * Returns the object name of this MBean.
	 * <p>
	 *
	 * @return the object name as a String
	 */
	public String getObjectName()
	{
		// objectName stays null until one of the exporting paths has set it, and this call fails
		// before then.
		return objectName.toString();
	}

	/**
	 */
	public String getobjectName()
	{
		// The lower-case duplicates only delegate, so overriding the upper-case method changes
		// both spellings.
		return getObjectName();
	}
	public ObjectName objectName()
	{
		return this.objectName;
	}


	/**
	 * Determine whether this object implemented the StateManageable interface.
	 * <p>
	 *
	 * @return true if this object is state manageable - otherwise, false
	 * @throws RemoteException
	 */
	public boolean isStateManageable() throws RemoteException
	{
		// Subclasses override these flags; J2EESystemContainerImpl returns true for
		// isEventProvider.
		return false;
	}

	/**
	 */
	public boolean isstateManageable() throws RemoteException
	{
		return isStateManageable();
	}

	/**
	 * Determine whether this object implemented the StatisticProvider interface.
	 * <p>
	 *
	 * @return true if this object is a statistics provider - otherwise, false
	 * @throws RemoteException
	 */
	public boolean isStatisticsProvider() throws RemoteException
	{
		return false;
	}

	/**
	 */
	public boolean isstatisticsProvider() throws RemoteException
	{
		return isStatisticsProvider();
	}

	/**
	 * Determine whether this object implemented the EventProvider interface.
	 * <p>
	 *
	 * @return true if this object is a event provider - otherwise, false
	 * @throws RemoteException
	 */
	public boolean isEventProvider() throws RemoteException
	{
		return false;
	}

	/**
	 */
	public boolean iseventProvider() throws RemoteException
	{
		return isEventProvider();
	}

	// ---------------- convenience methods ----------------------

	/**
	 * Adds the specified listener to receive notifications.
	 *
	 * @param listener
	 * @param filter
	 * @param handback
	 */
	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
	{
		ensureNotificationBroadcaster().addNotificationListener(
				listener, filter, handback);
	}

	/**
	 * Removes the specified listener from the list of objects to be notified.
	 *
	 * @param listener
	 * @throws ListenerNotFoundException
	 */
	public void removeNotificationListener(NotificationListener listener)
			throws ListenerNotFoundException
	{
		ensureNotificationBroadcaster().
				removeNotificationListener(listener);
	}

	/**
	 * Gets the notification info of this MBean.
	 *
	 * @return the supported notifications
	 */
	public MBeanNotificationInfo[] getNotificationInfo()
	{
		return ensureNotificationBroadcaster().getNotificationInfo();
	}

	/**
	 */
	protected NotificationBroadcasterSupport ensureNotificationBroadcaster()
	{
		// Created on first use. unregister() drops it, so listeners added before unregistering are
		// lost and a later call starts with none.
		if (this.notificationBroadcaster == null)
		{
			this.notificationBroadcaster = new NotificationBroadcasterSupport();
		}
		return this.notificationBroadcaster;
	}

	/**
	 * Sends a pre-constructed notification to all its listeners.
	 *
	 * @param notification
	 */
	public void sendNotification(Notification notification)
	{
		// The guard avoids building the long message string when debug logging is off.
		if (log.isDebugEnabled())
		{
			log.debug("sendNotification: sender=" + objectName + ", src=" + notification.getSource() + ", notification.type=" + notification.getType() + ", message=" + notification.getMessage() + ", userData=" + notification.getUserData());
		}
		ensureNotificationBroadcaster().sendNotification(notification);
	}

	/**
	 * Type specific convenience method to make it easier to send notifications.
	 */
	public void sendNotification(String notificationType, int seqo, String message, Object userData)
	{
		// The source is this object's ObjectName; userData is left unset when null.
		ObnefenNotification notification = new ObnefenNotification(notificationType, this.objectName, seqo, message);

		if (userData != null)
		{
			notification.setUserData(userData);
		}

		sendNotification(notification);
	}

	// ----------------------------- convenience methods

	/* uses objectName to determine which domain part to query for */
	protected String getDomainNamePart() throws JMException
	{
		return objectName.getDomain();
	}

	/** convenience access to the MBean server this object is registered with */
	protected MBeanServer getMBeanServer()
	{
		return this.mbeanServer;
	}

	/** returns an array of object names of managed objects that match the given key list,
	 *  or an empty array if no object names match the given key list.
	 */
	protected String[] collectObjectNames(String keyList) throws JMException
	{
		//get the JMX domain name
		String domain = this.getDomainNamePart();
		//append the key list
		ObjectName objNameQuery = new ObjectName(domain + ":" + keyList);
		//get the names matching the query
		Set names = this.getMBeanServer().queryNames(objNameQuery, null);

		//transfer the object names as strings to an array of strings and return that
		if (names != null)
		{
			// Order follows the Set's iteration order; nothing is sorted. A query with no match
			// yields an empty array.
			String result[] = new String[names.size()];
			Iterator it = names.iterator();
			for (int i = 0; i < result.length; i++)
			{
				result[i] = it.next().toString();
			}
			return result;
		}
		else
		{
			//no result from the query, return empty array
			return new String[0];
		}
	}

	/** returns an array of names of managed objects that match the given key list,
	 *  or an empty array if no object names match the given key list.
	 */
	protected String[] collectNames(String keyList) throws JMException
	{
		//get the JMX domain name
		String domain = this.getDomainNamePart();
		//append the key list
		ObjectName objNameQuery = new ObjectName(domain + ":" + keyList);
		//get the names matching the query
		Set names = this.getMBeanServer().queryNames(objNameQuery, null);

		//transfer the "name" key properties to an array of strings and return that
		if (names != null)
		{
			String result[] = new String[names.size()];
			Iterator it = names.iterator();
			for (int i = 0; i < result.length; i++)
			{
				ObjectName elem = (ObjectName) it.next();
				// getKeyProperty returns null when the matched name has no "name" key, so entries
				// can be null.
				result[i] = elem.getKeyProperty("name");
			}
			return result;
		}
		else
		{
			//no result from the query, return empty array
			return new String[0];
		}
	}

	/**
	 * Appends to c without clearing it, so repeated calls accumulate and keep duplicates.
	 */
	protected void collectObjectNamesInto(Collection c, String keyList) throws JMException
	{
		//get the JMX domain name
		String domain = this.getDomainNamePart();
		//append the key list
		ObjectName objNameQuery = new ObjectName(domain + ":" + keyList);
		//get the names matching the query
		Set names = this.getMBeanServer().queryNames(objNameQuery, null);
		//add the object names as strings to the given collection
		if (names != null)
		{
			Iterator i = names.iterator();
			while (i.hasNext())
			{
				c.add(((ObjectName)i.next()).toString());

			}
		}
	}


	/**
	 * Unregisters all MBeans matching the given key list.
	 *<p>
	 * @throws RemoteException
	 * @throws JMException
	 */
	public void unregister(String keyList) throws RemoteException, JMException
	{
		// keyList is appended after "domain:", e.g. "j2eeType=WebModule,*" in domain "d" becomes
		// the pattern "d:j2eeType=WebModule,*".
		String objectNames[] = collectObjectNames(keyList);

		for (int i = 0; i < objectNames.length; i++)
		{
			if (log.isDebugEnabled())
			{
				log.debug("unregister: objectName=" + objectNames[i]);
			}

			final ObjectName objName = new ObjectName(objectNames[i]);
			// If one unregistration throws, the remaining names stay registered.
			getMBeanServer().unregisterMBean(objName);
		}
	}

	/**
	 * Unregisters this MBean and unexports this object.
	 *
	 * @throws RemoteException
	 * @throws MBeanRegistrationException
	 * @throws InstanceNotFoundException
	 */
	public void unregister() throws RemoteException, MBeanRegistrationException, InstanceNotFoundException
	{
		// unregister with MBeanServer
		getMBeanServer().unregisterMBean(this.objectName);

		// unexport the remote object
		try
		{
			// Reached only if MBean unregistration succeeded; otherwise the object stays exported
			// and keeps its broadcaster.
			StateContext.pushState(getState());
			PortableRemoteObject.unexportObject(this);
		}
		finally
		{
			StateContext.popState();
		}

		// dispose of notification broadcaster
		notificationBroadcaster = null;
	}

	/**
	 * Sends an attribute change notification for the attribute identified by the specified attributeName. This method sends an
	 * attribute change notification with the type <code>j2ee.attribute.changed</code>. This notification is sent with a seqNumber value equal to one. The message is set to attributeName.
	 * <p>
	 *
	 * @param attributeName
	 */
	public void sendAttributeChangedNotification(String attributeName)
	{
		// The sequence number is always 1, and both the message and the userData are the attribute
		// name.
		String notificationType = "j2ee.attribute.changed";

		sendNotification(notificationType, 1, attributeName, attributeName);
	}

	// ------------------------ Logging and export state

	static Class loggerClass;

	private static ManagementState managementState;

	/**
	 * class$ resolves the class by name once and caches it in loggerClass.
	 */
	private static final Category log = Category.getInstance(((loggerClass == null) ? (loggerClass = class$("com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject")) : loggerClass));

	public static void setPortableRemoteObjectState(ManagementState managementState)
	{
		// Static, so it applies to every managed object, but only to exports, registrations and
		// stub lookups made after the call.
		AbstractJ2EEManagedObject.managementState = managementState;
	}

	private static ManagementState getState()
	{
		if(managementState == null)
		{
			// The warning is written only when debug logging is enabled.
			if (log.isDebugEnabled())
				log.warn("using default state for exporting management object");

			// Without an explicit state, the fallback is fetched on every call and not cached.
			return StateContext.getState();
		}
		return managementState;
	}

	/**
	 */
	static Class class$(String s)
	{

		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException ex)
		{
			// Rethrown as an Error so it can be raised from a static field initializer, which
			// cannot throw checked exceptions.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
