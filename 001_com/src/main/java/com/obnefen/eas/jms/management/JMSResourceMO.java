/*
 * Manages a server's JMS destinations and connection factories as managed objects and keeps them
 * in step with the kernlet, which creates and removes them, and with a preferences tree that
 * stores them. configure replays the stored entries through addDestination and
 * addConnectionFactory. createDestination and createConnectionFactory call the same add methods
 * and then write the entry, so an entry is stored only after its creation succeeded. The remove
 * methods, reached from each managed object's remove, undo the kernlet, map, registration and
 * preferences state in turn.
 */
package com.obnefen.eas.jms.management;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.jms.JMSKernlet;
import com.obnefen.eas.jms.JMSProviderImpl;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * The JMS resource of a server. It creates the destinations and connection factories kept in its
 * preferences ("destinations" and "connectionFactories" nodes) when configured, registers a
 * managed object for each, and records new ones in the preferences.
 */
public class JMSResourceMO extends AbstractJ2EEManagedObject implements JMSResourceMOMBean
{
    /**
     * Shared by all instances; logs entries that fail during configure and children that fail to
     * unregister.
     */
    static Category log = Category.getInstance(JMSResourceMO.class.getName());

    protected transient JMSKernlet kernlet;
    protected transient JMSProviderImpl provider;
    /**
     * Set by configure. While it is null, create and remove calls neither write nor delete
     * anything in the preferences.
     */
    protected b preferences;

    /**
     * Managed destinations and connection factories by configuration name.
     */
    Map destinations = new HashMap();
    /**
     * Both maps are read and changed only in synchronized methods or in a block synchronized on
     * this. A second add under an existing name replaces the map entry, so the earlier managed
     * object is no longer listed.
     */
    Map connectionFactories = new HashMap();

    public JMSResourceMO(MBeanServer server, ObjectName objectName, JMSKernlet kernlet,
            JMSProviderImpl provider) throws NotCompliantMBeanException,
            InstanceAlreadyExistsException, MBeanRegistrationException, RemoteException
    {
        super(server, objectName);
        this.kernlet = kernlet;
        this.provider = provider;
    }

    String getServerName()
    {
        // The server key of this resource's own ObjectName; each child ObjectName reuses it, so
        // children name the same server as their resource.
        return objectName.getKeyProperty("J2EEServer");
    }

    String getResourceName()
    {
        // The name key of this resource, passed as the parent resource name when child ObjectNames
        // are built.
        return objectName.getKeyProperty("name");
    }

    /**
     * Creates what the preferences hold; an entry that fails is logged and the others still come
     * up.
     */
    public void configure(b preferences) throws Exception
    {
        // Assigned before the null check, so configure(null) also clears any earlier preferences
        // and turns persistence off for later creates and removes.
        this.preferences = preferences;
        if (preferences == null)
        {
            return;
        }
        // Each child node name is a configuration name, and its settings are keys read with a null
        // default; a null jndiName is replaced by the node name inside addDestination.
        b destPrefs = preferences.node("destinations");
        String[] names = destPrefs.childrenNames();
        for (int i = 0; i < names.length; i++)
        {
            b p = destPrefs.node(names[i]);
            try
            {
                addDestination(names[i], p.get("description", null), p.get("jndiName", null),
                        p.get("type", null));
            }
            catch (Exception ex)
            {
                // A missing or unknown type makes addDestination throw IllegalArgumentException,
                // which is caught here, so a bad entry skips only itself and the loop goes on.
                log.error("cannot create JMS destination " + names[i], ex);
            }
        }
        // Connection factories are created only after every destination entry has been tried, with
        // the same per-entry error handling.
        b cfPrefs = preferences.node("connectionFactories");
        names = cfPrefs.childrenNames();
        for (int i = 0; i < names.length; i++)
        {
            b p = cfPrefs.node(names[i]);
            try
            {
                // The stored password is read back here and goes only into the kernlet's option
                // string built by addConnectionFactory.
                addConnectionFactory(names[i], p.get("description", null), p.get("jndiName", null),
                        p.get("type", null), p.get("userName", null), p.get("password", null),
                        p.get("clientId", null));
            }
            catch (Exception ex)
            {
                log.error("cannot create JMS connection factory " + names[i], ex);
            }
        }
    }

    //
    // Destinations
    //

    public void createDestination(String name, String description, String jndiName, String type)
            throws Exception
    {
        // Creation runs first, so if it throws, nothing is written. This method is not
        // synchronized, so the preferences writes run outside the lock that addDestination holds.
        addDestination(name, description, jndiName, type);
        if (preferences != null)
        {
            // For example, name "orders" stores its type, jndiName and any description under the
            // node destinations/orders, and a later configure reads exactly those keys back.
            b p = preferences.node("destinations").node(name);
            p.put("type", type);
            if (description != null)
            {
                p.put("description", description);
            }
            p.put("jndiName", jndiName);
            p.flush();
        }
    }

    synchronized void addDestination(String name, String description, String jndiName,
            String type) throws Exception
    {
        // With no JNDI name the destination is bound under its configuration name: name "orders"
        // and jndiName null bind as "orders".
        if (jndiName == null)
        {
            jndiName = name;
        }
        // The type is matched as an exact string. Anything else, null included, throws before any
        // kernlet call or managed object is made.
        if ("javax.jms.Topic".equals(type))
        {
            // The kernlet receives the JNDI name and, in the option string, the configuration
            // name, e.g. "name=orders".
            kernlet.createTopic(jndiName, "name=" + name);
        }
        else if ("javax.jms.Queue".equals(type))
        {
            kernlet.createQueue(jndiName, "name=" + name);
        }
        else
        {
            throw new IllegalArgumentException("unknown destination type " + type);
        }
        // The child's ObjectName combines its configuration name with this resource's name and
        // server keys.
        ObjectName on = new ObjectName(Util.createJMSDestinationName(name, getResourceName(),
                getServerName(), null));
        JMSDestinationMO mo = new JMSDestinationMO(getMBeanServer(), on, this, name, description,
                jndiName, type);
        destinations.put(name, mo);
        // Records in the kernlet which managed object belongs to the configuration name;
        // removeDestination clears that record again with null.
        kernlet.setDestinationMO(name, mo);
    }

    /**
     * Called by the destination's managed object: unbinds the destination, forgets it and drops
     * it from the preferences.
     */
    synchronized void removeDestination(JMSDestinationMO mo) throws Exception
    {
        // The kernlet removal runs first. If it throws, the map, the kernlet record, the
        // registration and the preferences node all stay as they were.
        kernlet.removeDestination(mo.getJndiName());
        destinations.remove(mo.getName());
        kernlet.setDestinationMO(mo.getName(), null);
        mo.unregister();
        if (preferences != null)
        {
            b destPrefs = preferences.node("destinations");
            // An object created while preferences were null has no node, so the existence check
            // leaves the tree untouched in that case.
            if (destPrefs.nodeExists(mo.getName()))
            {
                destPrefs.node(mo.getName()).removeNode();
                destPrefs.flush();
            }
        }
    }

    public synchronized String[] getDestinations()
    {
        // ObjectName strings of the current managed destinations in HashMap order; an empty array
        // when there are none.
        return objectNames(destinations);
    }

    //
    // Connection factories
    //

    public void createConnectionFactory(String name, String description, String jndiName,
            String type, String userName, String password, String clientId) throws Exception
    {
        // As for destinations: the factory is created first, and only if that succeeds is it
        // written to the preferences, outside the lock.
        addConnectionFactory(name, description, jndiName, type, userName, password, clientId);
        if (preferences != null)
        {
            // Only non-null optional values are stored. A later configure reads an absent key back
            // as null through the default, which matches what was passed.
            b p = preferences.node("connectionFactories").node(name);
            p.put("type", type);
            if (description != null)
            {
                p.put("description", description);
            }
            if (userName != null)
            {
                p.put("userName", userName);
            }
            if (password != null)
            {
                p.put("password", password);
            }
            if (clientId != null)
            {
                p.put("clientId", clientId);
            }
            p.put("jndiName", jndiName);
            p.flush();
        }
    }

    synchronized void addConnectionFactory(String name, String description, String jndiName,
            String type, String userName, String password, String clientId) throws Exception
    {
        if (jndiName == null)
        {
            jndiName = name;
        }
        // Options go in the fixed order user, password, clientId and nulls are skipped: userName
        // "u" and clientId "c" with no password give "user=u;clientId=c", and all three null give
        // "".
        StringBuffer spec = new StringBuffer();
        appendOption(spec, "user", userName);
        appendOption(spec, "password", password);
        appendOption(spec, "clientId", clientId);
        if ("javax.jms.TopicConnectionFactory".equals(type))
        {
            kernlet.createTopicConnectionFactory(jndiName, spec.toString());
        }
        else if ("javax.jms.QueueConnectionFactory".equals(type))
        {
            kernlet.createQueueConnectionFactory(jndiName, spec.toString());
        }
        else
        {
            // An unknown or null type throws after the option string is built but before the
            // kernlet or any managed object is touched.
            throw new IllegalArgumentException("unknown connection factory type " + type);
        }
        ObjectName on = new ObjectName(Util.createJMSConnectionFactoryName(name,
                getResourceName(), getServerName(), null));
        // The password is left out of the managed object, and unlike a destination, the factory's
        // managed object is not handed to the kernlet.
        JMSConnectionFactoryMO mo = new JMSConnectionFactoryMO(getMBeanServer(), on, this, name,
                description, jndiName, type, userName, clientId);
        connectionFactories.put(name, mo);
    }

    static void appendOption(StringBuffer spec, String key, String value)
    {
        // A null value adds nothing at all, not even the key or a separator.
        if (value == null)
        {
            return;
        }
        // The separator goes only before the second and later options, so the string never starts
        // or ends with ';'.
        if (spec.length() != 0)
        {
            spec.append(';');
        }
        spec.append(key);
        spec.append('=');
        spec.append(value);
    }

    synchronized void removeConnectionFactory(JMSConnectionFactoryMO mo) throws Exception
    {
        // Kernlet removal runs first, as for destinations; a failure there leaves the map, the
        // registration and the preferences unchanged.
        kernlet.removeConnectionFactory(mo.getJndiName());
        connectionFactories.remove(mo.getName());
        mo.unregister();
        if (preferences != null)
        {
            b cfPrefs = preferences.node("connectionFactories");
            if (cfPrefs.nodeExists(mo.getName()))
            {
                cfPrefs.node(mo.getName()).removeNode();
                cfPrefs.flush();
            }
        }
    }

    public synchronized String[] getConnectionFactories()
    {
        return objectNames(connectionFactories);
    }

    /**
     * Called only from synchronized methods of the owner. The array is sized from the map, so the
     * iteration fills it exactly, and each value must be an AbstractJ2EEManagedObject.
     */
    static String[] objectNames(Map mos)
    {
        String[] result = new String[mos.size()];
        int i = 0;
        for (java.util.Iterator it = mos.values().iterator(); it.hasNext();)
        {
            result[i++] = ((AbstractJ2EEManagedObject) it.next()).getObjectName();
        }
        return result;
    }

    /**
     * Unregisters the managed destinations and connection factories, then this resource. The
     * destinations themselves stay bound; the kernlet unbinds the provider.
     */
    public void unregister() throws RemoteException, javax.management.MBeanRegistrationException,
            javax.management.InstanceNotFoundException
    {
        // Both maps are copied and cleared under the lock, and the children are then unregistered
        // outside it, so a child's unregister never runs while this resource's lock is held.
        Object[] all;
        synchronized (this)
        {
            java.util.ArrayList list = new java.util.ArrayList(destinations.values());
            list.addAll(connectionFactories.values());
            all = list.toArray();
            destinations.clear();
            connectionFactories.clear();
        }
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                ((AbstractJ2EEManagedObject) all[i]).unregister();
            }
            catch (Exception ex)
            {
                // A child that fails is only logged, and the rest are still unregistered.
                // super.unregister runs after all of them, and its exceptions do propagate.
                log.warn("cannot unregister " + all[i], ex);
            }
        }
        super.unregister();
    }
}
