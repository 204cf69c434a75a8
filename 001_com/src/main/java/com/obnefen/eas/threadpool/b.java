package com.obnefen.eas.threadpool;

import com.obnefen.util.h;
import com.obnefen.util.i;

import java.util.HashMap;
import java.util.Map;

/**
 * A named thread pool of the server. Every pool is registered under its name, so that code
 * outside the kernlet tree, such as the ORB, finds the pools the ThreadPool kernlet configured.
 * Workers marked as expired end after their current job and are replaced by new ones.
 */
public class b extends i
{
	protected static Map pools = new HashMap();

	/** Workers started before this time end after their current job. */
	protected static long expireBefore = 0;

	protected int busy = 0;

	protected Map workerStarts = new HashMap();

	public b(int size, String name)
	{
		super(size, name);
		synchronized (pools)
		{
			pools.put(name, this);
		}
	}

	/**
	 * The pool registered under the given name, or null.
	 */
	public static b getPoolByName(String name)
	{
		synchronized (pools)
		{
			return (b) pools.get(name);
		}
	}

	/**
	 * Lets every worker of every pool end after its current job, so that nothing a stopped
	 * container left on a worker thread lives on.
	 */
	public static void markExpireWorkersBefore()
	{
		expireBefore = System.currentTimeMillis() + 1;
	}

	public synchronized int getThreadCount()
	{
		return workers.size();
	}

	public synchronized int getInactiveThreadCount()
	{
		return workers.size() - busy;
	}

	/**
	 * Changes the number of workers; more are started at once when the pool runs.
	 */
	public synchronized void setSize(int size)
	{
		this.size = size;
		if (started)
		{
			while (workers.size() < size)
			{
				startWorker();
			}
		}
	}

	protected void startWorkers()
	{
		if (started || shutdown)
		{
			return;
		}
		started = true;
		for (int n = 0; n < size; n++)
		{
			startWorker();
		}
	}

	/** The caller holds the lock. */
	protected void startWorker()
	{
		Thread worker = new Thread(this, name + "-" + workers.size());
		worker.setDaemon(true);
		workers.add(worker);
		workerStarts.put(worker, new Long(System.currentTimeMillis()));
		worker.start();
	}

	public void run()
	{
		Thread current = Thread.currentThread();
		while (true)
		{
			h job = nextJob();
			if (job == null)
			{
				return;
			}
			runJob(job);
			synchronized (this)
			{
				Long start = (Long) workerStarts.get(current);
				if ((start != null) && (start.longValue() < expireBefore))
				{
					workers.remove(current);
					workerStarts.remove(current);
					if (!shutdown && (workers.size() < size))
					{
						startWorker();
					}
					return;
				}
			}
		}
	}

	protected void runJob(h job)
	{
		synchronized (this)
		{
			busy++;
		}
		try
		{
			super.runJob(job);
		}
		finally
		{
			synchronized (this)
			{
				busy--;
			}
		}
	}
}
