/*
 * Exposes the collected statistics and their configuration to management clients. The getters read
 * the kernlet's buffers by pool name. enableAll and enable rewrite the preferences, flush them and
 * call the kernlet's doReConfigure so the commands pick up the change. configure must run before
 * those methods and getConfigurations, since they all use the preferences it stores.
 */
package com.obnefen.eas.management3.kernlet;

import com.obnefen.eas.api.management.servermodel.J2EEResourceImpl;
import com.obnefen.eas.util.prefs.a;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.kernlet.KernletConfigurationException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Category;

// Inherit most of our capabilities from J2EEResourceImpl
public class StatisticsKernletMO extends J2EEResourceImpl implements StatisticsKernletMOMBean
{
	private static final Category	log	= Category.getInstance(StatisticsKernletMO.class);

	/**
	 * Back reference to the kernlet whose maps and jvmStatsRing the getters read; being transient,
	 * it is skipped by default serialization.
	 */
	protected transient StatisticsKernlet	statisticsKernlet;
	protected b						preferences;

	/**
	 * Returns null for an unknown thread pool name or for a pool not yet sampled.
	 */
	public List getThreadpoolStatistics(String threadpool)
	{
		RingBuffer buffer = (RingBuffer) this.statisticsKernlet.threadpools.get(threadpool);
		if( buffer != null )
		{
			return buffer.getData();
		}
		else
		{
			return null;
		}
	}

	public List getJVMStatistics()
	{
		// Null while JVM statistics have never been configured.
		RingBuffer buffer = this.statisticsKernlet.jvmStatsRing;
		if( buffer != null )
		{
			return buffer.getData();
		}
		else
		{
			return null;
		}
	}

	public List getJDBCPoolStatistics(String jdbcpool)
	{
		RingBuffer buffer = (RingBuffer) this.statisticsKernlet.jdbcpools.get(jdbcpool);
		if( buffer != null )
		{
			return buffer.getData();
			
		} else
		{
			// Unlike the other two getters, an unknown JDBC pool gives an empty list rather than
			// null.
			return new ArrayList();
		}
	}

	public StatisticsKernletMO(MBeanServer mBeanServer, ObjectName objectName, StatisticsKernlet kernlet) throws NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException, RemoteException
	{
		super(mBeanServer, objectName);

		this.statisticsKernlet = kernlet;
	}

	public void configure(b prefs) throws JMException, RemoteException, a
	{
		this.preferences = prefs;

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("configure, preferences=").append(prefs.name()).toString());
		}
	}
	
	/**
	 * Removes every key except "kernlet.classname". Statistics not written back afterwards lose
	 * their enable key, so the following reconfiguration disables them. An error while listing
	 * keys is ignored.
	 */
	protected void clearPrefs()
	{
		try
		{
			String[] keys = preferences.keys();
			for (int i = 0; i < keys.length; i++)
			{
				if (!"kernlet.classname".equals(keys[i]))
				{
					preferences.remove(keys[i]);
				}
			}

		} catch (a e)
		{}
	}

	/**
	 * Replaces the configuration with a single "all" entry, writing the numbers as strings; for
	 * example, interval 30 is stored as "30". Failures of flush and of reconfiguration are
	 * ignored.
	 */
	public void enableAll(int interval, int history)
	{
		this.clearPrefs();

		this.preferences.put("enable.all", "true");
		this.preferences.put("interval.all", new StringBuffer().append(interval).toString());
		this.preferences.put("history.all", new StringBuffer().append(history).toString());
		
		try
		{this.preferences.flush();}
		catch (a e)
		{}
				
		try
		{
			this.statisticsKernlet.doReConfigure();
		} catch (KernletConfigurationException e)
		{}
	}

	/**
	 * names, intervals and histories are parallel arrays read at the same index, so intervals and
	 * histories need at least names.length entries. For example, ["jvm"], [5], [20] writes
	 * enable.jvm=true, interval.jvm=5 and history.jvm=20.
	 */
	public void enable(String[] names, int[] intervals, int[] histories)
	{
		this.clearPrefs();
		
		for (int i = 0; i < names.length; i++)
		{
			this.preferences.put(new StringBuffer("enable.").append(names[i]).toString(), "true");
			this.preferences.put(new StringBuffer("interval.").append(names[i]).toString(), new StringBuffer().append(intervals[i])
					.toString());
			this.preferences.put(new StringBuffer("history.").append(names[i]).toString(), new StringBuffer().append(histories[i])
					.toString());
		}
		
		try
		{this.preferences.flush();}
		catch (a e)
		{}
		
		try
		{
			this.statisticsKernlet.doReConfigure();
			
		} catch (KernletConfigurationException e)
		{}
	}

	/**
	 * Lists one StatsConfigDescription per "enable." key whose value is true, with interval and
	 * history defaulting to 10. After enableAll, this is a single entry named "all".
	 */
	public List getConfigurations()
	{
		List configs = new ArrayList();
		try
		{
			List enableKeys = new ArrayList();
			
			String[] keys = preferences.keys();
			for (int i = 0; i < keys.length; i++)
			{
				if(keys[i].startsWith("enable."))
				{
					enableKeys.add(keys[i]);
				}
			}
			
			Iterator it = enableKeys.iterator();
			while(it.hasNext())
			{
				String key = (String) it.next();

				boolean enabled = preferences.getBoolean(key, false);
				if (enabled)
				{// still enabled
					String name = key.substring(key.lastIndexOf(".") + 1);

					int interval = preferences.getInt(new StringBuffer("interval.").append(name).toString(), 10);
					int history = preferences.getInt(new StringBuffer("history.").append(name).toString(), 10);

					StatsConfigDescription sc = new StatsConfigDescription();
					sc.setName(name);
					sc.setEnabled(enabled);
					sc.setInterval(interval);
					sc.setHistory(history);

					configs.add(sc);
				}
			}
		} catch (a e)
		{
			e.printStackTrace();
		}
		return configs;
	}
}
