/*
 * Wraps one com.obnefen.eas.threadpool.b pool for management. Counts are read straight from the
 * pool on each call, while the two setters change the live value and also write it into
 * preferences under the same keys that ThreadPoolResourceMO.configure reads back, so the pool
 * comes back with the changed values. The constructor builds the pool itself, and remove hands the
 * work to the owning resource.
 */
package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.util.prefs.b;

import java.rmi.RemoteException;

/**
 * One configured thread pool: the pool itself, its description and its preferences node, which
 * keeps the changes made through management.
 */
public class ThreadPoolMO extends AbstractJ2EEManagedObject implements ThreadPoolMOMBean
{
	protected String name;

	protected String description;

	protected com.obnefen.eas.threadpool.b threadPool;

	protected b preferences;

	protected ThreadPoolResourceMO resource;

	protected ThreadPoolStats stats;

	public ThreadPoolMO(ThreadPoolResourceMO resource, b preferences, String name, String description, int maxThreadCount)
		throws RemoteException
	{
		this.resource = resource;
		this.preferences = preferences;
		this.name = name;
		this.description = description;
		// Constructing the pool also puts it in the static name map of b, so getPoolByName(name)
		// returns it; a later pool with the same name takes its place there.
		this.threadPool = new com.obnefen.eas.threadpool.b(maxThreadCount, name);
		this.stats = new ThreadPoolStats(this);
	}

	public com.obnefen.eas.threadpool.b getThreadPool()
	{
		return threadPool;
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

	public int getMaxThreadCount()
	{
		return threadPool.getSize();
	}

	public void setMaxThreadCount(int maxThreadCount)
	{
		// Extra workers start at once only if the pool has started; a smaller size stops no
		// running worker.
		threadPool.setSize(maxThreadCount);
		preferences.putInt("maxThreadCount", maxThreadCount);
	}

	public int getThreadCount()
	{
		return threadPool.getThreadCount();
	}

	public int getInactiveThreadCount()
	{
		// Busy workers are those inside runJob, so this is workers.size() minus busy.
		return threadPool.getInactiveThreadCount();
	}

	public int getJobsInQueueCount()
	{
		return threadPool.pendingSize();
	}

	public Object getStats()
	{
		stats.update();
		return stats;
	}

	public boolean isStatisticsProvider()
	{
		return true;
	}

	public void remove() throws RemoteException
	{
		// The resource removes this pool from its map and then deletes its preferences node; a
		// second call throws IllegalArgumentException.
		resource.removeThreadPool(name);
	}
}
