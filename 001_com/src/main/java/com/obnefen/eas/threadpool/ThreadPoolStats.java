/*
 * Holds four JSR-77 count statistics for a single thread pool and refreshes them from that pool's
 * ThreadPoolMO whenever update is called. The constructor names each statistic and fills the
 * inherited statisticNames and statistics arrays in the same order, so entry i of one describes
 * entry i of the other. The getters return the live statistic objects, so their values change only
 * when update runs.
 */
package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.servermodel.AbstractStats;
import com.obnefen.eas.api.management.util.CountStatisticImpl;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

public class ThreadPoolStats extends AbstractStats {

	protected CountStatisticImpl jobsInQueue;

	protected CountStatisticImpl activeThreads;

	protected CountStatisticImpl currentThreads;

	protected CountStatisticImpl maxThreads;

	protected ThreadPoolMO threadPoolMO;

	protected long creationTime;

	public ThreadPoolStats(ThreadPoolMO tpMO) {
		threadPoolMO = tpMO;
		creationTime = System.currentTimeMillis();

		jobsInQueue = new CountStatisticImpl();
		jobsInQueue.setName("JobsInQueue");
		jobsInQueue.setUnit("");
		jobsInQueue.setDescription("Jobs in Thread pool queue");

		activeThreads = new CountStatisticImpl();
		activeThreads.setName("ActiveThreads");
		activeThreads.setUnit("");
		activeThreads.setDescription("Number of threads executing jobs");

		maxThreads = new CountStatisticImpl();
		maxThreads.setName("MaxThreads");
		maxThreads.setUnit("");
		maxThreads.setDescription("Max number of threads in pool");

		currentThreads = new CountStatisticImpl();
		currentThreads.setName("CurrentThreads");
		currentThreads.setUnit("");
		currentThreads.setDescription("Thread pool size");

		// This order must match the statistics array below, because names and values are paired by
		// index.
		statisticNames = new String[] { "JobsInQueue", "ActiveThreads",
				"MaxThreads", "CurrentThreads" };
		statistics = new Statistic[] { jobsInQueue, activeThreads, maxThreads,
				currentThreads };
	}

	public CountStatistic getJobsInQueue() {
		return jobsInQueue;
	}

	public CountStatistic getActiveThreads() {
		return activeThreads;
	}

	public CountStatistic getMaxThreads() {
		return this.maxThreads;
	}

	public CountStatistic getCurrentThreads() {
		return this.currentThreads;
	}

	/**
	 * Each call takes a fresh snapshot from the MO. Between calls, the getters report the values
	 * from the last update.
	 */
	public void update() {

		jobsInQueue.update(threadPoolMO.getJobsInQueueCount());
		// Active is derived rather than read: for example, 10 threads with 3 inactive gives 7.
		activeThreads.update(threadPoolMO.getThreadCount() - threadPoolMO.getInactiveThreadCount());
		maxThreads.update(threadPoolMO.getMaxThreadCount());
		currentThreads.update(threadPoolMO.getThreadCount());

	}
}
