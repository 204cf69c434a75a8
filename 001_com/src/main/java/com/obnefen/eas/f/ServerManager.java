/*
 * Starts, stops and kills configured server instances from the command line. Instance
 * configurations come from the config manager. Process ids are kept as strings keyed by instance
 * name, in a process table obtained for the user's home directory. The constructor sets up log4j
 * and then restarts each configured instance whose recorded pid is not running. start, stop and
 * kill call configManager.sync first and update the table to match their outcome.
 */
package com.obnefen.eas.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class ServerManager implements f
{
	
	private final static Category log = Category.getInstance(ServerManager.class.getName());
	
	
	/**
	 * Maps instance name to pid string; having an entry counts as running for start and
	 * runningServers.
	 */
	protected h processTable;
	
	
	public ServerManager()
	{
		this.configManager = new d();
		this.processTable = h.getProcessTable(new File(System.getProperty("user.home")));
		
		// Log4j is configured before synchronizing, so restart errors logged there go to the
		// configured appender.
		initLog4j();
		synchronizeWithProcessTable();
	}
	

	protected d configManager;
	
	
	protected void printAllServers()
	{
		Iterator i = configManager.instancesIterator();
		while (i.hasNext())
		{
			String instance = (String) i.next();
			b_2 ic = configManager.get(instance);
			
			System.out.println(ic.getServerConfiguration());
		}
	}
	
	
	protected void synchronizeWithProcessTable()
	{
		// Instances are collected during the scan and restarted only afterwards, in sorted name
		// order.
		Set toRestart = new TreeSet();
		
		Iterator it = configManager.instancesIterator();
		while (it.hasNext())
		{
			String instance = (String) it.next();
			String proc = (String) processTable.get(instance);
			
			if (!i.isPidRunning(Integer.parseInt(proc)))
				toRestart.add(instance);
		}
		
		it = toRestart.iterator();
		while (it.hasNext())
		{
			String instance = (String) it.next();
			// The stale entry must go first; otherwise start would find the old pid and report the
			// instance as already running.
			processTable.remove(instance);
			
			boolean started = start(instance);
			if (!started)
				log.error("Could not restart instance: " + instance);
		}
	}
	
	
	public boolean start(String index)
	{
		configManager.sync();
		// start the instance
		System.out.println("Starting instance: " + index);
		b_2 ic = configManager.get(index);
		String pidinfo = (String) processTable.get(index);
		// An existing entry returns true without launching a second process.
		if (pidinfo != null)
		{
			System.out.println("Instance: " + index + " is already running with pid: " + pidinfo);
			return true;
		}
		else
		{
			int newpid = ic.start();
			
			// The new pid is stored as a string, e.g. 4711 becomes "4711".
			processTable.put(index, "" + newpid);
			return true;
		}
	}
	
	
	public boolean stop(String index)
	{
		configManager.sync();
		// stop the instance
		b_2 ic = configManager.get(index);
		
		int pid = -1;
		try
		{
			// A missing entry makes parseInt throw NumberFormatException, as does a non-numeric
			// one, leaving pid at -1.
			pid = Integer.parseInt((String) processTable.get(index));
		}
		catch (NumberFormatException nfe)
		{
			// fail silently, it is handled below
		}
		
		// Both 0 and -1 count as not running, and that case still reports success.
		if (pid != 0 && pid != -1) // is the instance running at all?
		{
			boolean stopped = ic.stop(pid);
			// The entry is removed only when the stop succeeds, so after a failed stop the pid
			// stays recorded.
			if (stopped)
				processTable.remove(index);
			
			return stopped;
		}
		else
		{
			System.out.println("The instance: " + index + " seems not to be running, and is therefore not stopped");
			return true;
		}
	}
	
	
	public boolean kill(String index)
	{
		configManager.sync();
		// kill the instance
		b_2 ic = configManager.get(index);
		
		int pid = -1;
		try
		{
			pid = Integer.parseInt((String) processTable.get(index));
		}
		catch (NumberFormatException nfe)
		{
			// fail silently, it is handled below
		}
		
		// Same rule as stop: pid 0 or -1 means not running; the entry is removed only if ic.kill
		// succeeds.
		if (pid != 0 && pid != -1) // is the instance running at all?
		{
			boolean killed = ic.kill(pid);
			if (killed)
				processTable.remove(index);
			
			return killed;
		}
		else
		{
			System.out.println("The instance: " + index + " seems not to be running, and is therefore not killed");
			return true;
		}
	}
	
	
	public String[] servers()
	{
		return configManager.getInstancesNames();
	}
	
	
	public String[] runningServers()
	{
		// Lists the instances with a recorded pid, without checking that their processes are still
		// alive.
		Set runningServers = processTable.keySet();
		return (String[]) runningServers.toArray(new String[] {});
	}
	
	
	protected static void initLog4j()
	{
		String home = System.getProperty("user.home");
		File log4jfile = new File(home + File.separator + "log4j.properties");
		// Uses log4j.properties from the home directory if present. Otherwise it writes a default
		// console configuration at INFO level there and loads it. If writing fails, it only logs
		// an error and leaves log4j unconfigured.
		if (log4jfile.exists())
			PropertyConfigurator.configure(log4jfile.getPath());
		else
		{
			Properties defaultLog4jProperties = new Properties();
			
			defaultLog4jProperties.setProperty("log4j.rootCategory", "INFO, A1");
			defaultLog4jProperties.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
			defaultLog4jProperties.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
			defaultLog4jProperties.setProperty("log4j.appender.A1.layout.ConversionPattern", "%-5p - %m%n");

			try
			{
				defaultLog4jProperties.store(new FileOutputStream(log4jfile),
						"Log4J configuration file");
				PropertyConfigurator.configure(log4jfile.getPath());
			}
			catch (IOException ioe)
			{
				log.error("Could not save the log4j configuration file: " + log4jfile.getPath());
			}
		}
	}
	
	
	public static void main(String[] args)
	{
		ServerManager javastart = new ServerManager();

		// "start" or "stop" as the first argument acts on the fixed instance "clusterInstance";
		// any other value does nothing.
		if (args[0].equals("start"))
			System.out.println("Start: " + javastart.start("clusterInstance"));
		else
		if (args[0].equals("stop"))
			System.out.println("Stop: " + javastart.stop("clusterInstance"));
	}
	
}
