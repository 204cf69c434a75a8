/*
 * Builds one ThreadPoolMO for each child of the "threadpools" node when configure runs, and
 * afterwards creates and removes pools at runtime. Each pool is kept in three places that must
 * stay in step: the ordered pools map, the kernlet, and a child preferences node. Pools created at
 * runtime are also exported to the MBean server when there is one. configure must run before
 * createThreadPool or removeThreadPool, because both use poolsPreferences.
 */
package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * The thread pools of the ThreadPool kernlet, kept in its "threadpools" preferences node: one
 * child node a pool, with its name, description and maxThreadCount.
 */
public class ThreadPoolResourceMO extends AbstractJ2EEManagedObject implements ThreadPoolResourceMOMBean
{
	static final Category log = Category.getInstance(ThreadPoolResourceMO.class);

	/**
	 * Used when a pool's node has no maxThreadCount key.
	 */
	protected static final int DEFAULT_MAX_THREAD_COUNT = 40;

	protected ThreadPoolKernlet kernlet;

	protected b poolsPreferences;

	/**
	 * Insertion order, so getThreadPoolNames lists configured pools first and then created ones,
	 * oldest first.
	 */
	protected Map pools = new LinkedHashMap();

	public ThreadPoolResourceMO(ThreadPoolKernlet kernlet) throws RemoteException
	{
		this.kernlet = kernlet;
	}

	/**
	 * Creates a pool for each child of the "threadpools" node.
	 */
	public void configure(b preferences) throws Exception
	{
		poolsPreferences = preferences.node("threadpools");
		String[] children = poolsPreferences.childrenNames();
		for (int n = 0; n < children.length; n++)
		{
			b poolPreferences = poolsPreferences.node(children[n]);
			// A node without a "name" key uses the node's own name; a missing description becomes
			// "".
			addPool(poolPreferences, poolPreferences.get("name", children[n]), poolPreferences.get("description", ""),
					poolPreferences.getInt("maxThreadCount", DEFAULT_MAX_THREAD_COUNT));
		}
	}

	/**
	 * Registers the pool with the kernlet and the map but not with an MBean server.
	 */
	protected ThreadPoolMO addPool(b poolPreferences, String name, String description, int maxThreadCount) throws RemoteException
	{
		ThreadPoolMO mo = new ThreadPoolMO(this, poolPreferences, name, description, maxThreadCount);
		kernlet.addThreadPool(name, mo);
		pools.put(name, mo);
		return mo;
	}

	public String[] getThreadPoolNames()
	{
		return (String[]) pools.keySet().toArray(new String[pools.size()]);
	}

	public void createThreadPool(String name, String description, int maxThreadCount) throws RemoteException
	{
		// The duplicate check is against this map only, and it runs before any preferences node is
		// written.
		if (pools.containsKey(name))
		{
			throw new IllegalArgumentException("A thread pool named " + name + " exists already");
		}
		b poolPreferences = poolsPreferences.node(name);
		poolPreferences.put("name", name);
		poolPreferences.put("description", description);
		poolPreferences.putInt("maxThreadCount", maxThreadCount);
		ThreadPoolMO mo = addPool(poolPreferences, name, description, maxThreadCount);
		// With no MBean server the pool still exists and runs. A failed registration is only
		// logged, and the pool stays created.
		if (getMBeanServer() != null)
		{
			try
			{
				// The pool's object name takes the J2EEServer key from this resource's own object
				// name.
				mo.exportAndRegisterWithMBeanServer(getMBeanServer(),
						new ObjectName(Util.createThreadPoolName(name, "ThreadPool", objectName().getKeyProperty("J2EEServer"), null)));
			}
			catch (Exception e)
			{
				log.error("Failed to register ManagedObject representing the threadpool: " + name, e);
			}
		}
	}

	public void removeThreadPool(String name) throws RemoteException
	{
		// Removing from the map first makes an unknown name throw before preferences or the
		// kernlet are touched.
		ThreadPoolMO mo = (ThreadPoolMO) pools.remove(name);
		if (mo == null)
		{
			throw new IllegalArgumentException("No thread pool named " + name);
		}
		try
		{
			poolsPreferences.node(name).removeNode();
			if (mo.objectName() != null)
			{
				mo.unregister();
			}
		}
		catch (Exception e)
		{
			// A failure here is logged and does not stop the kernlet from dropping the pool below.
			log.error("Failed to remove threadpool: " + name, e);
		}
		kernlet.removeThreadPoolMO(name);
	}
}
