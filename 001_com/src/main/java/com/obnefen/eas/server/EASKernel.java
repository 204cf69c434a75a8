/*
 * Boots and runs the server kernel: the constructor checks the required install and domain
 * directory properties, optionally installs a security manager, registers a shutdown hook, and
 * adds the domain's shared and per-server jar and zip files to the module class loader. The
 * lifecycle callbacks then read the server and domain names and mark the server as running after
 * start. The remaining public methods report uptime, memory, version and system properties, and
 * trigger a dump, garbage collection, a classpath addition or a shutdown. Static flags record the
 * start outcome so that serviceState and serviceShutdown can be called without holding an
 * instance, through the last constructed kernel.
 */
package com.obnefen.eas.server;

import com.obnefen.eas.launcher.Launcher;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.SecurityCheck;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.KernelClassLoader;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.log4j.Category;

public class EASKernel extends AbstractEASKernlet implements Kernel, EASKernelMBean
{
	public static boolean getTrialVersion() {
		return isTrialVersion;
	}
	
	private static final Category log = Category.getInstance( EASKernel.class.getName() );

	protected Date startTime;
	protected ClassLoader moduleClassLoader;
	protected boolean kernelDown = false;
	protected String servername, domainname;
	protected static boolean kernelRunning = false;
	protected static boolean kernelFailed = false;
	protected static EASKernel kernel;
	
	private static boolean isTrialVersion = true;


	public ClassLoader getModuleClassLoader()
	{
		return moduleClassLoader;
	}


	/**
	 * Runs before any use of Util.getFile("obnefen.domain.dir") in the constructor, so a missing
	 * install or domain property ends the JVM with status -1 instead of failing later.
	 */
	protected static void validateSystemProperties()
	{
		if ( System.getProperty( "obnefen.install.dir" ) == null )
		{
			System.err.println( "No obnefen.install.dir system property" );
			System.exit( -1 );
		}

		if ( System.getProperty( "obnefen.domain.dir" ) == null )
		{
			System.err.println( "No obnefen.domain.dir system property" );
			System.exit( -1 );
		}
	}


	public EASKernel()
	{
		// Set first so that serviceShutdown can reach this kernel even if a later step in the
		// constructor throws.
		kernel = this;
		
		setName( "EASKernel" );

		startTime = new Date();

		validateSystemProperties();
		
		if (isTrialVersion)
		{
			LicenseChecker.validate(new char[]{'l', 'i', 'c', 'e', 'n', 's', 'e', '.', 't', 'x', 't'});		
		}

		if( Util.isWebEdition() )
		{
			log.info( "Web edition. EJB and JMS functionality not available" );
		}

		// The context class loader is captured before appendLibContentToClasspath, which casts it
		// to KernelClassLoader to add jars.
		moduleClassLoader = Thread.currentThread().getContextClassLoader();
		Launcher.setEASClassLoader( moduleClassLoader );

		// Setup security manager and shutdown hook for clean shutdown
		try
		{
			String secman = System.getProperty( "obnefen.security.securitymanager.install" );
			// Installation is on by default; once the property is set, any value other than a
			// case-insensitive "true" turns it off.
			boolean install = (secman == null ? true : Boolean.valueOf( secman ).booleanValue());
			if( install ) 
			{
				SecurityCheck.isEnabled();
				System.setSecurityManager( new KernelSecurityManager() );
			}			
		}
		catch( Exception e )
		{
			log.error( "Unable to set security manager", e );
		}

		try
		{
			Runtime.getRuntime().addShutdownHook( new Thread()
			{
				@Override
				public void run()
				{
					// Skipped after an explicit shutdown has already stopped the kernlets. It
					// passes false because the JVM is already exiting, so System.exit must not be
					// called again.
					if( !kernelDown )
					{
						shutdown( false );
					}
				}
			} );
		}
		catch( Exception e )
		{
			log.error( "Unable to add shutdown hook", e );
		}

		appendLibContentToClasspath();
	}


	protected void doInit() throws KernletInitException
	{
		super.doInit();
	}


	protected void appendLibContentToClasspath()
	{
		// The shared lib directory is added before the directory named after this server.
		appendLibContentToClassPath( new File( new File( Util.getFile( "obnefen.domain.dir" ), "lib" ), "share" ) );
		appendLibContentToClassPath( new File( new File( Util.getFile( "obnefen.domain.dir" ), "lib" ), Util.getServerName() ) );
	}


	protected void appendLibContentToClassPath( File libDirectory )
	{
		// listFiles returns null when the directory is missing or is not a directory, which the
		// null check below turns into a no-op. The suffix match is case-sensitive, so ".JAR" files
		// are skipped.
		File[] libs = libDirectory.listFiles( new FilenameFilter()
		{
			public boolean accept( File dir, String name )
			{
				if( name.endsWith( ".jar" ) || name.endsWith( ".zip" ) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		} );

		if( libs != null )
		{
			for( int i = 0; i < libs.length; i++ )
			{
				try
				{
					((KernelClassLoader)moduleClassLoader).addURL( libs[i].toURL() );
					if( log.isDebugEnabled() )
					{
						log.debug( "Added " + libs[i].getPath() + " to classpath" );
					}
				}
				catch (Exception e)
				{
					log.warn( "Unable to add " + libs[i].getPath() + " to classpath", e );
				}
			}
		}
	}


	protected void doConfigure()
	{
		// Either field stays null when its preference key is absent.
		servername = preferences.get( "servername", null );
		domainname = preferences.get( "domainname", null );
	}


	protected void doStart() throws KernletStartException
	{
		super.doStart();
	}


	protected void afterStart()
	{
		super.afterStart();
		
		// Boolean.getBoolean is true only when the property equals "true" case-insensitively, so
		// the block runs unless it is disabled explicitly.
		if ( !Boolean.getBoolean( "obnefen.threaddumpserver.disable" ) )
		{
			try
			{
				// Only a presence check; if the class is missing, the second load is skipped and a
				// warning is logged. Neither failure stops startup.
				Class.forName( "java.lang.management.ThreadMXBean" );
				
				try
				{
					Class.forName( "com.obnefen.util.N" );
				}
				catch ( Throwable e )
				{
					log.warn( "ThreadDumpServer failed to start", e );
				}
			}
			catch ( Throwable e )
			{
				log.warn( "ThreadDumpServer did not start (Requires Java 1.5 or later)" );
			}
		}
		log.info( "Server running" );
		setServerStartSucces(true);
	}


	public Date getStartTime()
	{
		return startTime;
	}


	public long getUpTime()
	{
		// Milliseconds since the constructor ran.
		return System.currentTimeMillis() - startTime.getTime();
	}


	public long getTotalMemory()
	{
		return Runtime.getRuntime().totalMemory();
	}


	public long getFreeMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}


	public long getUsedMemory()
	{
		return getTotalMemory() - getFreeMemory();
	}


	public String getUsedMemoryString()
	{
		long oneMegabyte = 1024 * 1024;
		long usedMemory = getUsedMemory();

        // Strict comparisons: 3,670,016 bytes gives "3MB, 512kB", exactly 1,048,576 gives
        // "1024kB", 2048 gives "2kB" and exactly 1024 gives "1024B".
        if (usedMemory > oneMegabyte)
        {
            return usedMemory / oneMegabyte + "MB, " + (usedMemory % oneMegabyte) / 1024 + "kB";
        }
        else if (usedMemory > 1024)
        {
            return usedMemory / 1024 + "kB";
        }
        else
        {
            return usedMemory + "B";
        }
    }


	public String getVersion()
	{
		return Util.getVersion();
	}


	public String getSystemProperty( String property )
	{
		return System.getProperty( property );
	}


	public String getSystemDump( String systemName )
	{
		System.out.println( "system name: " + systemName );
		try
		{
			SystemDumper dumper = new SystemDumper( this );
			String dump = dumper.dump( systemName );
			return dump;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure of the dump is printed and reported to the caller as null.
			return null;
		}
	}


	public void gc()
	{
		System.gc();
	}


	public void shutdown()
	{
		// Runs on a separate thread after a 2 second pause, so this call returns before the kernel
		// stops and the JVM exits.
		new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep( 2000 );
				}
				catch (InterruptedException e)
				{
					/* IGNORE */
				}
				shutdown( true );
			}
		} ).start();
	}


	public void addLibraryToClassPath( String library, boolean sharedLibrary )
	{
		File libDir = null;
		if( sharedLibrary )
		{
			libDir = new File( new File( Util.getFile( "obnefen.domain.dir" ), "lib" ), "share" );
		}
		else
		{
			libDir = new File( new File( Util.getFile( "obnefen.domain.dir" ), "lib" ), Util
					.getServerName() );

		}
		// The file is not checked for existence; its URL is added whether or not the file is
		// present.
		File libFile = new File( libDir, library );

		try
		{
			((KernelClassLoader)moduleClassLoader).addURL( libFile.toURL() );
			if( log.isDebugEnabled() )
			{
				log.debug( "Added \"" + libFile + "\" to classpath" );
			}
		}
		catch (MalformedURLException e)
		{
			log.error( "Could not add \"" + library + "\" to classpath", e );
		}
	}


	protected void shutdown( boolean systemExit )
	{
		// Set before stopping so that the shutdown hook, which runs when System.exit below is
		// called, does nothing.
		kernelDown = true;
		log.info( "Server shutdown..." );
		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Stopping kernlets" );
			}
			stop();
		}
		catch (Exception e)
		{
			log.error( "", e );
		}

		try
		{
			if( log.isDebugEnabled() )
			{
				log.debug( "Destroying kernlets" );
			}
			// Runs even if stop threw, because each step catches and logs its own exception.
			destroy();
		}
		catch (Exception e)
		{
			log.error( "", e );
		}
		
		log.info( "Server is down" );

		if( systemExit )
		{
			System.exit( 0 );
		}
	}
	
	public static void serviceShutdown()
	{
		kernel.shutdown(false);
	}

	public static void setServerStartSucces(boolean success)
	{
		// The two flags are separate, and neither is ever reset.
		if(success)
		{
			kernelRunning = true;
		}
		else
		{
			kernelFailed = true;
		}
	}
	
	public static int serviceState()
	{
		// Running takes precedence over failed: 1 is running, -1 is failed, and 0 means neither
		// outcome has been recorded yet.
		if(kernelRunning)
		{		
			return 1;
		}
		else if(kernelFailed)
		{
			return -1;
		}
		else	
			return 0;
	}
}
