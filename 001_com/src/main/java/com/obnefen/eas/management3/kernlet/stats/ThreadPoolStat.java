package com.obnefen.eas.management3.kernlet.stats;

import java.io.Serializable;
import java.util.Date;

/**
 * One sample of a thread pool: active, current and maximum threads and the
 * jobs waiting. The date is when it was taken.
 */
public class ThreadPoolStat implements Serializable
{
	protected Date	date;
	protected long	activeThreads;
	protected long	currentThreads;
	protected long	jobsInQueue;
	protected long	maxThreads;

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public long getActiveThreads()
	{
		return activeThreads;
	}

	public void setActiveThreads(long activeThreads)
	{
		this.activeThreads = activeThreads;
	}

	public long getCurrentThreads()
	{
		return currentThreads;
	}

	public void setCurrentThreads(long currentThreads)
	{
		this.currentThreads = currentThreads;
	}

	public long getJobsInQueue()
	{
		return jobsInQueue;
	}

	public void setJobsInQueue(long jobsInQueue)
	{
		this.jobsInQueue = jobsInQueue;
	}

	public long getMaxThreads()
	{
		return maxThreads;
	}

	public void setMaxThreads(long maxThreads)
	{
		this.maxThreads = maxThreads;
	}
}
