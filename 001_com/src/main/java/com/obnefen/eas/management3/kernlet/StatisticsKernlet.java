/*
 * Collects periodic samples of thread pool, JDBC pool and JVM heap statistics and keeps a bounded
 * history of them for the management object to read. internalConfigure reads the "enable.*",
 * "interval.*" and "history.*" preferences and creates or updates one command per statistic in the
 * commands map. doStart then schedules each command on the "DefaultThreadPool" to run after its
 * interval in seconds. Each command's execute reads stats through an MBeanFactory, adds one sample
 * per pool to a RingBuffer, and reschedules itself unless its history is -1, the marker that
 * disable sets. The jvmStatsRing field and the threadpools and jdbcpools maps are shared between
 * the commands and StatisticsKernletMO, which reads them by name.
 */
package com.obnefen.eas.management3.kernlet;

import com.obnefen.eas.api.management.servermodel.JVMStatsImpl;
import com.obnefen.eas.api.mbeans.factory.MBeanFactory;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.jdbcpool.management.JDBCPooledDataSourceMOMBean;
import com.obnefen.eas.management3.kernlet.stats.JDBCPoolStat;
import com.obnefen.eas.management3.kernlet.stats.JVMStat;
import com.obnefen.eas.management3.kernlet.stats.ThreadPoolStat;
import com.obnefen.eas.threadpool.ThreadPoolMOMBean;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.a;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.kernlet.KernletDestroyException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.h;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.BoundedRangeStatistic;

import org.apache.log4j.Category;

public class StatisticsKernlet extends AbstractEASKernlet
{
	static Category log = Category.getInstance(StatisticsKernlet.class.getName());

	/**
	 * Single history buffer for JVM samples. It is created on first configuration or, on
	 * reconfiguration, by configureJVM if still null, so it stays null while JVM statistics have
	 * never been configured.
	 */
	protected RingBuffer				jvmStatsRing;
	/**
	 * Maps a thread pool name to its RingBuffer of ThreadPoolStat samples.
	 * ThreadpoolStatisticsCommand.updatePoolList adds and removes entries as pools appear or
	 * disappear.
	 */
	protected Map						threadpools	= new HashMap();
	/**
	 * Maps a JDBC pooled data source name to its RingBuffer of JDBCPoolStat samples, kept in step
	 * with the pools by JdbcpoolStatisticsCommand.updatePoolList.
	 */
	protected Map						jdbcpools	= new HashMap();
	/**
	 * Maps a statistic name ("threadpool", "jvm" or "jdbcpool") to its AbstractStatCommand.
	 * internalConfigure compares these keys against the names it enabled when it decides which
	 * statistics to disable.
	 */
	protected Map						commands	= new HashMap();
	protected ManagementHelper			managementHelper;					// Management
																				// assets

	public StatisticsKernlet()
	{
		this.setName("StatisticsKernlet");
	}

	protected void doInit() throws KernletInitException
	{
		super.doInit();
	}

	protected void doConfigure() throws KernletConfigurationException
	{
		this.internalConfigure(false);
	}

	protected void doReConfigure() throws KernletConfigurationException
	{
		this.internalConfigure(true);
	}

	/**
	 * Shared body of first configuration (false) and reconfiguration (true). configuredStats
	 * collects the names enabled in this pass so that, on reconfiguration, commands left from an
	 * earlier pass can be disabled.
	 */
	protected void internalConfigure(boolean reConfigure) throws KernletConfigurationException
	{
		Set configuredStats = new HashSet();

		// reading the configuration
		try
		{
			List enableKeys = new ArrayList();

			String[] keys = preferences.keys();
			for (int i = 0; i < keys.length; i++)
			{
				// Only keys with the "enable." prefix select statistics; the interval and history
				// keys are read later by name.
				if (keys[i].startsWith("enable."))
					enableKeys.add(keys[i]);
			}

			// "enable.all" takes effect whenever the key exists, whatever its value, and returns
			// before the disable pass. No disabling is needed because enableAll configures all
			// three statistics.
			if (enableKeys.contains("enable.all"))
			{// enabling all statistics
				enableAll(reConfigure);
				return;

			} // else, enabling specific statistics

			Iterator iter = enableKeys.iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				if (preferences.getBoolean(key, false))
				{// enable the statistics only if it is set to true
					// Takes the text after the last dot, so "enable.jdbcpool" gives "jdbcpool".
					// Names other than the three known ones match no branch and are ignored.
					String name = key.substring(key.lastIndexOf(".") + 1);

					if ("threadpool".equals(name))
					{
						// The interval is in seconds and the history sizes the RingBuffers; both
						// default to 10 when their key is missing.
						configureThreadpool(reConfigure, preferences.getInt("interval.threadpool", 10), preferences.getInt(
								"history.threadpool", 10));
						configuredStats.add("threadpool");

					} else if ("jvm".equals(name))
					{
						configureJVM(reConfigure, preferences.getInt("interval.jvm", 10), preferences.getInt("history.jvm", 10));
						configuredStats.add("jvm");

					} else if ("jdbcpool".equals(name))
					{
						configureJdbcpool(reConfigure, preferences.getInt("interval.jdbcpool", 10), preferences.getInt(
								"history.jdbcpool", 10));
						configuredStats.add("jdbcpool");
					}
				}
			}

			if (reConfigure)
			{
				Iterator commandIter = (this.commands.keySet()).iterator();
				while (commandIter.hasNext())
				{
					String statName = (String) commandIter.next();
					// A statistic configured earlier but absent or false now is disabled, which
					// stops its rescheduling and clears its buffers. Its command stays in the map,
					// so a later reconfiguration can revive it through setHistory.
					if (!configuredStats.contains(statName))
					{
						// not configured statistics, set it's history to -1
						AbstractStatCommand command = (AbstractStatCommand) this.commands.get(statName);
						command.disable();
					}
				}
			}

		} catch (a e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies one interval and one history, read from "interval.all" and "history.all" with
	 * default 10, to all three statistics.
	 */
	protected void enableAll(boolean reConfigure)
	{
		int interval = preferences.getInt("interval.all", 10);
		int history = preferences.getInt("history.all", 10);

		this.configureThreadpool(reConfigure, interval, history);
		this.configureJVM(reConfigure, interval, history);
		this.configureJdbcpool(reConfigure, interval, history);
	}

	protected void configureJdbcpool(boolean reConfigure, int interval, int history)
	{
		// On reconfiguration the command is reused or created and then scheduled anew. Setting the
		// history replaces a -1 left by disable, so the rescheduling check in execute passes
		// again.
		if (reConfigure)
		{
			AbstractStatCommand command = (AbstractStatCommand) this.commands.get("jdbcpool");
			if (command == null)
			{// create a new command, put it in the list and reschedule
				command = new JdbcpoolStatisticsCommand(interval, history);
				this.commands.put("jdbcpool", command);

			} else
			{// it has already been configured
				command.setHistory(history);
				command.setInterval(interval);
			}
			// Schedules the next run interval seconds from now; for example, an interval of 10
			// gives a delay of 10000 ms. Without this, a command created here would only be
			// stored, since nothing else in this pass schedules it.
			this.getThreadPool("DefaultThreadPool").executeLater(command,
					new Date(System.currentTimeMillis() + (command.getInterval() * 1000)));

			// change the size
			Iterator it = this.jdbcpools.keySet().iterator();
			// Resizes the existing per-pool buffers to the new history. Buffers for pools found
			// later are created in updatePoolList with the command's current history.
			while (it.hasNext())
			{
				String name = (String) it.next();
				RingBuffer buffer = (RingBuffer) this.jdbcpools.get(name);
				buffer.changeSize(history);
			}

		} else
		{// first configuration
			// First configuration only stores the command; doStart schedules it.
			JdbcpoolStatisticsCommand command = new JdbcpoolStatisticsCommand(interval, history);
			this.commands.put("jdbcpool", command);
		}
	}

	/**
	 * Same flow as configureJdbcpool, for the thread pool command and the threadpools map.
	 */
	protected void configureThreadpool(boolean reConfigure, int interval, int history)
	{
		if (reConfigure)
		{
			AbstractStatCommand command = (AbstractStatCommand) commands.get("threadpool");
			if (command == null)
			{
				command = new ThreadpoolStatisticsCommand(interval, history);
				commands.put("threadpool", command);

			} else
			{// it has already been configured
				command.setHistory(history);
				command.setInterval(interval);
			}
			this.getThreadPool("DefaultThreadPool").executeLater(command,
					new Date(System.currentTimeMillis() + (command.getInterval() * 1000)));

			// change the size
			Iterator it = threadpools.keySet().iterator();
			while (it.hasNext())
			{
				String threadpool = (String) it.next();
				RingBuffer buffer = (RingBuffer) threadpools.get(threadpool);
				buffer.changeSize(history);
			}

		} else
		{
			ThreadpoolStatisticsCommand command = new ThreadpoolStatisticsCommand(interval, history);
			this.commands.put("threadpool", command);
		}
	}

	protected void configureJVM(boolean reConfigure, int interval, int history)
	{
		if (reConfigure)
		{
			AbstractStatCommand command = (AbstractStatCommand) this.commands.get("jvm");
			if (command == null)
			{
				command = new JVMStatisticsCommand(interval, history);
				this.commands.put("jvm", command);

			} else
			{// it has already been configured
				command.setHistory(history);
				command.setInterval(interval);
			}

			this.getThreadPool("DefaultThreadPool").executeLater(command,
					new Date(System.currentTimeMillis() + (command.getInterval() * 1000)));

			// The buffer is missing when JVM statistics were not enabled at first configuration,
			// so it is created here instead of resized.
			if (this.jvmStatsRing == null)
			{
				this.jvmStatsRing = new RingBuffer(history);
			} else
			{
				this.jvmStatsRing.changeSize(history);
			}

		} else
		{// first configuration
			JVMStatisticsCommand command = new JVMStatisticsCommand(interval, history);
			commands.put("jvm", command);
			// The buffer is created before any run, because JVMStatisticsCommand.execute and
			// disable use jvmStatsRing directly.
			this.jvmStatsRing = new RingBuffer(history);
		}
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();

		try
		{
			// A failure here is only logged; the module keeps running.
			J2EEManagementService svc = this.getJ2EEManagementService();
			// Let's register a KernletMO supporting management
			managementHelper = new ManagementHelper(svc.getMBeanServer(), svc.getServerNamePart());
			managementHelper.loadMO(preferences);
		} catch (Exception e)
		{
			log.warn("Statistics module failed to initialize its management aspect", e);
		}

		// Starting all the stat commands on the default threadpool
		Iterator it = this.commands.values().iterator();
		while (it.hasNext())
		{
			AbstractStatCommand command = (AbstractStatCommand) it.next();
			this.getThreadPool("DefaultThreadPool").executeLater(command,
					new Date(System.currentTimeMillis() + (command.getInterval() * 1000)));
		}
	}

	protected void doStop() throws KernletStopException
	{
		super.doStop();

		try
		{
			// managementHelper is null when the service lookup or the helper's construction failed
			// in doStart. If loadMO failed before the MO was built, unregisterManagedObjects
			// throws and the catch below logs it.
			if (managementHelper != null)
			{
				// Unregister the associated management objects
				managementHelper.unregisterManagedObjects();
			}
		} catch (Exception e)
		{
			log.warn("JDBC module failed to unregister ManagedObjects", e);
		}
	}

	protected void doDestroy() throws KernletDestroyException
	{
		super.doDestroy();
	}

	/**
	 * Base for the scheduled statistic commands. It holds the interval in seconds between runs and
	 * the history size, where a history of -1 means disabled and makes execute stop rescheduling
	 * itself.
	 */
	abstract class AbstractStatCommand implements h
	{
		protected int	interval;
		protected int	history;

		public AbstractStatCommand(int interval, int history)
		{
			this.interval = interval;
			this.history = history;
		}

		public int getHistory()
		{
			return history;
		}

		public void setHistory(int history)
		{
			this.history = history;
		}

		public int getInterval()
		{
			return interval;
		}

		public void setInterval(int interval)
		{
			this.interval = interval;
		}

		/**
		 * Implementations set the history to -1 and clear the collected samples; each subclass's
		 * execute checks for -1 before rescheduling.
		 */
		public abstract void disable();
	}

	/**
	 * Samples every JDBC pooled data source on each run and keeps the jdbcpools map in step with
	 * the pool names reported by the JDBC resource MBean.
	 */
	class JdbcpoolStatisticsCommand extends AbstractStatCommand
	{
		MBeanServer	mBeanserver;
		MBeanFactory	factory;
		/**
		 * Number of pools in jdbcpools after the last updatePoolList. It is 0 until the first
		 * refresh and is compared with the reported name count to decide whether to refresh.
		 */
		int				nrOfJDBCPools	= 0;

		public JdbcpoolStatisticsCommand(int interval, int history)
		{
			super(interval, history);
		}

		// stops rescheduling and clears the collected data
		public void disable()
		{
			this.setHistory(-1);

			Iterator it = jdbcpools.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String) it.next();
				RingBuffer buffer = (RingBuffer) jdbcpools.get(key);
				buffer.clear();
			}
		}

		public void execute()
		{
			try
			{
				// The MBean server and the factory are looked up on the first run and reused
				// afterwards.
				if (mBeanserver == null)
				{
					mBeanserver = getJ2EEManagementService().getMBeanServer();
					this.factory = new MBeanFactory(Util.getDomainName(), Util.getServerName(), mBeanserver);
				}

				String[] poolnames = factory.getJDBCResourceMOMBean().getJdbcPooledDataSourceNames();
				// if new pools are added/removed refresh the list
				if (nrOfJDBCPools != poolnames.length)
				{
					// Only a change in the count triggers a refresh; with 2 known pools and 2
					// reported names, the map is left as it is.
					updatePoolList(poolnames);
				}

				// updating the stats for each pools
				Iterator it = jdbcpools.keySet().iterator();
				// Adds one JDBCPoolStat per known pool, holding the current time and the used,
				// free and maximum connection counts.
				while (it.hasNext())
				{
					String name = (String) it.next();
					JDBCPooledDataSourceMOMBean mbean = factory.getJDBCPooledDataSourceMOMBean(name);
					RingBuffer buffer = (RingBuffer) jdbcpools.get(name);

					com.obnefen.eas.jdbcpool.management.JdbcPoolStats statsFromMBean = (com.obnefen.eas.jdbcpool.management.JdbcPoolStats) mbean
							.getStats();

					JDBCPoolStat stat = new JDBCPoolStat();
					stat.setDate(new Date());
					stat.setUsedPooledConnections(statsFromMBean.getUsedPooledConnections().getCount());
					stat.setFreePooledConnections(statsFromMBean.getFreePooledConnections().getCount());
					stat.setMaxPooledConnections(statsFromMBean.getMaxPooledConnections().getCount());

					buffer.add(stat);
				}

			} catch (Exception e)
			{
			}

			// An exception ends this sample early but is ignored, so the rescheduling below still
			// happens. Only a history of -1 from disable stops the cycle, and the next run comes
			// interval seconds after this one finishes.
			if (this.getHistory() != -1)
			{
				Date d = new Date(System.currentTimeMillis() + (this.getInterval() * 1000));
				getThreadPool("DefaultThreadPool").executeLater(this, d);
			}
		}

		/**
		 * Reconciles jdbcpools with the reported names: pools no longer reported are removed and
		 * each new one gets an empty buffer. For example, known {A, B} and reported [B, C] give
		 * removed A, added C and nrOfJDBCPools 2.
		 */
		protected void updatePoolList(String[] poolnames)
		{
			List added = new ArrayList();
			List removed = new ArrayList();

			// With no pools known yet, every reported name counts as new and the comparison is
			// skipped.
			if (nrOfJDBCPools == 0)
			{
				for (int i = 0; i < poolnames.length; i++)
				{
					added.add(poolnames[i]);
				}

			} else
			{// updating the list;
				// find added pools
				for (int i = 0; i < poolnames.length; i++)
				{
					if (!jdbcpools.containsKey(poolnames[i]))
					{
						added.add(poolnames[i]);
					}
				}

				// find removed pools
				List pools = new ArrayList();
				for (int k = 0; k < poolnames.length; k++)
				{
					pools.add(poolnames[k]);
				}

				Iterator it = jdbcpools.keySet().iterator();
				while (it.hasNext())
				{
					String poolname = (String) it.next();
					if (!pools.contains(poolname))
					{
						removed.add(poolname);
					}
				}
			}

			// removing removed pools
			Iterator it = removed.iterator();
			while (it.hasNext())
			{
				String poolname = (String) it.next();
				jdbcpools.remove(poolname);
			}

			// creating new buffer with the same history
			it = added.iterator();
			while (it.hasNext())
			{
				String poolname = (String) it.next();
				// New buffers use this command's current history, so they match the size set by
				// the last configuration.
				RingBuffer buffer = new RingBuffer(history);
				jdbcpools.put(poolname, buffer);
			}

			// Recounted from the map rather than taken from poolnames, so a name reported twice
			// counts once.
			nrOfJDBCPools = jdbcpools.keySet().size();
		}
	}

	/**
	 * Same sampling and pool-list reconciliation as JdbcpoolStatisticsCommand, applied to thread
	 * pools and the threadpools map.
	 */
	class ThreadpoolStatisticsCommand extends AbstractStatCommand
	{
		MBeanServer	mBeanserver;
		MBeanFactory	factory;
		int				nrOfThreadPools	= 0;

		public ThreadpoolStatisticsCommand(int interval, int history)
		{
			super(interval, history);
		}

		// stops rescheduling and clears the collected data
		public void disable()
		{
			this.setHistory(-1);

			Iterator it = threadpools.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String) it.next();
				RingBuffer buffer = (RingBuffer) threadpools.get(key);
				buffer.clear();
			}
		}

		public void execute()
		{
			try
			{
				if (mBeanserver == null)
				{
					mBeanserver = getJ2EEManagementService().getMBeanServer();
					this.factory = new MBeanFactory(Util.getDomainName(), Util.getServerName(), mBeanserver);
				}

				String[] poolnames = factory.getThreadPoolResourceMOMBean().getThreadPoolNames();
				// if new pools are added/removed refresh the list
				if (nrOfThreadPools != poolnames.length)
				{
					updatePoolList(poolnames);
				}

				// updating the stats for each pools
				Iterator it = threadpools.keySet().iterator();
				while (it.hasNext())
				{
					String name = (String) it.next();
					ThreadPoolMOMBean mbean = factory.getThreadPoolMOMBean(name);
					RingBuffer buffer = (RingBuffer) threadpools.get(name);
					com.obnefen.eas.threadpool.ThreadPoolStats statsFromMBean = (com.obnefen.eas.threadpool.ThreadPoolStats) mbean
							.getStats();

					// Each sample records active threads, current threads, queued jobs and maximum
					// threads, together with the current time.
					ThreadPoolStat stat = new ThreadPoolStat();
					stat.setDate(new Date());
					stat.setActiveThreads(statsFromMBean.getActiveThreads().getCount());
					stat.setCurrentThreads(statsFromMBean.getCurrentThreads().getCount());
					stat.setJobsInQueue(statsFromMBean.getJobsInQueue().getCount());
					stat.setMaxThreads(statsFromMBean.getMaxThreads().getCount());

					buffer.add(stat);
				}

			} catch (Exception e)
			{
			}

			// As with the JDBC command, a failed sample still reschedules, and only a history of
			// -1 stops it.
			if (this.getHistory() != -1)
			{
				Date d = new Date(System.currentTimeMillis() + (this.getInterval() * 1000));
				getThreadPool("DefaultThreadPool").executeLater(this, d);
			}
		}

		protected void updatePoolList(String[] poolnames)
		{
			List added = new ArrayList();
			List removed = new ArrayList();

			if (nrOfThreadPools == 0)
			{
				for (int i = 0; i < poolnames.length; i++)
				{
					added.add(poolnames[i]);
				}

			} else
			{// updating the list;
				// find added pools
				for (int i = 0; i < poolnames.length; i++)
				{
					if (!threadpools.containsKey(poolnames[i]))
					{
						added.add(poolnames[i]);
					}
				}

				// find removed pools
				List pools = new ArrayList();
				for (int k = 0; k < poolnames.length; k++)
				{
					pools.add(poolnames[k]);
				}

				Iterator it = threadpools.keySet().iterator();
				while (it.hasNext())
				{
					String poolname = (String) it.next();
					if (!pools.contains(poolname))
					{
						removed.add(poolname);
					}
				}
			}

			// removing removed pools
			Iterator it = removed.iterator();
			while (it.hasNext())
			{
				String poolname = (String) it.next();
				threadpools.remove(poolname);
			}

			// creating new buffer with the same history
			it = added.iterator();
			while (it.hasNext())
			{
				String poolname = (String) it.next();
				RingBuffer buffer = new RingBuffer(history);
				threadpools.put(poolname, buffer);
			}

			nrOfThreadPools = threadpools.keySet().size();
		}
	}

	/**
	 * Takes one JVM sample per run from the default JVM MBean into jvmStatsRing. Because it uses
	 * that buffer directly, the buffer must exist before this command runs or is disabled.
	 */
	class JVMStatisticsCommand extends AbstractStatCommand
	{
		MBeanServer	mBeanserver;
		MBeanFactory	factory;

		public JVMStatisticsCommand(int interval, int history)
		{
			super(interval, history);
		}

		// stops rescheduling and clears the collected data
		public void disable()
		{
			this.setHistory(-1);
			jvmStatsRing.clear();
		}

		public void execute()
		{
			try
			{
				if (mBeanserver == null)
				{
					mBeanserver = getJ2EEManagementService().getMBeanServer();
					this.factory = new MBeanFactory(Util.getDomainName(), Util.getServerName(), mBeanserver);
				}

				JVMStatsImpl statsFromMbean = (JVMStatsImpl) factory.getDefaultJVMMOMBean()
						.getStats();

				// The heap-size statistic supplies the current value, the high and low water marks
				// and the lower and upper bounds; the up time comes from a separate count.
				BoundedRangeStatistic stat = statsFromMbean.getHeapSize();

				JVMStat stats = new JVMStat();
				stats.setDate(new Date());
				stats.setHeapSize(stat.getCurrent());
				stats.setHeapSizeHighWaterMark(stat.getHighWaterMark());
				stats.setHeapSizeLowerBound(stat.getLowerBound());
				stats.setHeapSizeLowerWaterMark(stat.getLowWaterMark());
				stats.setHeapSizeUpperBound(stat.getUpperBound());
				stats.setUpTime(statsFromMbean.getUpTime().getCount());

				jvmStatsRing.add(stats);

			} catch (Exception e)
			{
			}

			// Rescheduling happens even after a failed sample and stops only once disable has set
			// the history to -1.
			if (this.getHistory() != -1)
			{
				Date d = new Date(System.currentTimeMillis() + (this.getInterval() * 1000));
				getThreadPool("DefaultThreadPool").executeLater(this, d);
			}
		}
	}

	/**
	 * Class used internally to register/unregister the various management
	 * assets.
	 */
	class ManagementHelper
	{
		MBeanServer				mbeanServer;				// MBean Server
															// instance
		String					serverName;					// The name of the
															// server
		StatisticsKernletMO	statisticsKernletMo;		// Our MO

		ManagementHelper(MBeanServer mbeanServer, String serverName)
		{
			this.mbeanServer = mbeanServer;
			this.serverName = serverName;
		}

		/**
		 * Builds the MO under a name derived from the server name and gives it this kernlet and
		 * the kernlet's preferences, which the MO later edits and flushes.
		 */
		protected void loadMO(b preferences) throws Exception
		{
			statisticsKernletMo = new StatisticsKernletMO(mbeanServer,
					new ObjectName(com.obnefen.eas.api.management.servermodel.Util.createStatisticsKernletName(serverName, null)), StatisticsKernlet.this);
			statisticsKernletMo.configure(preferences);
		}

		/**
		 * Throws if loadMO never built the MO; doStop catches and logs that.
		 */
		protected void unregisterManagedObjects() throws Exception
		{
			statisticsKernletMo.unregister();
		}
	}
}
