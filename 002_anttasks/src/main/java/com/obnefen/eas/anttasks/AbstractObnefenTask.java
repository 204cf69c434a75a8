package com.obnefen.eas.anttasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;

/**
 * Base for Ant tasks that run one command of the domain's obnefen launcher. Subclasses supply the
 * group and command names and fill options and arguments. Setters append to the option list, so
 * the options appear in the order their attributes are set.
 */
public abstract class AbstractObnefenTask extends Task {

	protected String define;
	protected String vmargs;

	/**
	 * Flat list of alternating keys and values, e.g. "-server", "s1", "-domain", "d1". Flag-only
	 * options from addOption(key) add a single entry with no value after it.
	 */
	protected List		options			= new ArrayList	();
	protected List		arguments		= new ArrayList	();
	protected String	host;
	protected String	server;
	protected String	domain;
	protected String	username;
	protected String	password;

	/**
	 * The task name is built from abstract methods while the superclass constructor runs, before
	 * subclass fields are initialised. Those methods must therefore return constants and must not
	 * read instance state.
	 */
	public AbstractObnefenTask()
	{
		super();
		setTaskName(getCommandGroupName() + "." + getCommandName());
	}

	public void setDefine( String value )
	{
		this.define = value;
		addOption("-define", value);
	}

	/**
	 * Splits on single spaces and gives each piece its own -vmargs key. For example, "-Xmx512m
	 * -Da=1" becomes -vmargs -Xmx512m -vmargs -Da=1. Two spaces in a row yield an empty piece,
	 * which is still added.
	 */
	public void setVmargs( String value )
	{
		this.vmargs = value;
		String[] items =  value.split(" ");
		for (int i = 0; i < items.length; i++)
			addOption("-vmargs", items[i]);
	}

	/**
	 * Builds the launcher path, then the group and command names, then the options and arguments,
	 * and runs the result through Ant's Execute. With four option entries the array has 4 + 3 = 7
	 * slots.
	 */
	@Override
	public void execute()
			throws BuildException
	{
		// Give subclasses a chance to assign arguments
		assignArguments();

		// Get command line arguments from this class
		String[] originalCmdLineArgs = getCmdLineArgs();
	
		// Add the executable name, group name, and command name to front.
		String[] cmdLineArgs = new String[ originalCmdLineArgs.length+3 ];
	
		// Resolving the domain directory throws a BuildException before anything runs if the
		// property is missing.
		String obnefenDomainDir = getDomainDir();
		cmdLineArgs[0] = obnefenDomainDir+File.separator+"bin"+File.separator+"obnefen";
		// Matches any os.name starting with "Window"; on those systems the launcher is the .cmd
		// script.
		if( System.getProperty("os.name").startsWith("Window") )
			cmdLineArgs[0] += ".cmd";
		cmdLineArgs[1] = getCommandGroupName();
		cmdLineArgs[2] = getCommandName();
	
		// Put quotes around arguments having spaces ...
		for (int i = 0; i < originalCmdLineArgs.length; i++)
		{
			String arg = originalCmdLineArgs[i];
			// Only a space triggers quoting; tabs and embedded quotes are left as they are. The
			// array comes fresh from getCmdLineArgs, so rewriting its entries does not touch the
			// stored lists.
			if (arg.indexOf(' ') != -1)
			{
				arg = "\"" + arg + "\"";
				originalCmdLineArgs[i] = arg;
			}
		}
	
		// Copy over the command line arguments
		System.arraycopy(originalCmdLineArgs, 0, cmdLineArgs, 3, originalCmdLineArgs.length);
	
		// Run the command using ant:
		Execute.runCommand( this, cmdLineArgs );
	}

	/**
	 * Provides subclasses with a hook to assign arguments to the command.
	 */
	protected abstract void assignArguments()
			throws BuildException;

	protected abstract String getCommandName();

	protected abstract String getCommandGroupName();

	/**
	 * The project property takes precedence over the JVM system property. An empty value in either
	 * place counts as unset.
	 */
	protected String getDomainDir()
			throws BuildException
	{
		String obnefenDomainDir = null;
	
		final Project project = getProject();
	
		if ( project != null )
			obnefenDomainDir = project.getProperty("obnefen.domain.dir");
	
		if ( obnefenDomainDir==null || obnefenDomainDir.length()==0 )
		{
			obnefenDomainDir = System.getProperty("obnefen.domain.dir");
	
			if ( obnefenDomainDir==null || obnefenDomainDir.length()==0 )
				throw new BuildException( "Property 'obnefen.domain.dir' not set" );
	
		}
	
		return obnefenDomainDir;
	}

	/**
	 * Same lookup order and empty-value rule as getDomainDir, but for obnefen.install.dir.
	 */
	protected String getInstallDir()
			throws BuildException
	{
		String obnefenInstallDir = null;
	
		final Project project = getProject();
	
		if ( project != null )
			obnefenInstallDir = project.getProperty("obnefen.install.dir");
	
		if ( obnefenInstallDir==null || obnefenInstallDir.length()==0 )
		{
			obnefenInstallDir = System.getProperty("obnefen.install.dir");
	
			if ( obnefenInstallDir==null || obnefenInstallDir.length()==0 )
				throw new BuildException( "Property 'obnefen.install.dir' not set" );
		}
	
		return obnefenInstallDir;
	}

	/**
	 * Options must come before positional arguments on the launcher command line.
	 */
	protected String[] getCmdLineArgs()
	{
		// Options first, then arguments
		ArrayList	argList = new ArrayList	();
		argList.addAll		(options);
		argList.addAll		(arguments);
	
		String[] argArray = new String[ argList.size() ];
			argList.toArray(argArray);
	
		return argArray;
	}

	protected void addOption( String key, String value )
	{
		// Keep the password out of the log
		String shown = "-password".equals(key) ? "****" : value;
		// Only the log line is masked; the real password still goes into the options and onto the
		// command line.
		log("Adding option " + key + "=" + shown, Project.MSG_DEBUG);
		options.add(key);
		options.add(value);
	}

	protected void addOption( String key )
	{
		options.add(key);
	}

	protected void addArgument( String value )
	{
		arguments.add(value);
	}

	/**
	 * Produces, for example, "obnefen server start: " for group "server" and command "start".
	 */
	protected final String getExceptionPrefix()
	{
		return "obnefen " + getCommandGroupName() + " " + getCommandName() + ": ";
	}

	protected abstract boolean isLocal();

	/**
	 * For local commands the host is ignored entirely: no check is made, the field stays null and
	 * no option is added.
	 */
	public final void setHost( String host )
	{
		if (!isLocal())
		{
			if (host == null || host.length() == 0)
				throw new IllegalArgumentException(getExceptionPrefix() + "empty host argument");
			this.host = host;
			addOption("-host", host);
		}
	}

	public void setServer( String server )
	{
		if ( server==null || server.length()==0 )
			throw new IllegalArgumentException(getExceptionPrefix() + "empty server argument");
		this.server = server;
		addOption("-server", server);
	}

	public void setDomain( String domain )
	{
		if( domain==null || domain.length()==0 )
		    throw new IllegalArgumentException(getExceptionPrefix() + "empty domain argument");

		this.domain = domain;
		addOption("-domain", domain);
	}

	/**
	 * Rejects null and empty values with IllegalArgumentException rather than BuildException.
	 */
	public final void setPassword( String password )
	{
		if (password == null || password.length() == 0)
			throw new IllegalArgumentException(getExceptionPrefix() + "empty password argument");
		this.password = password;
		addOption("-password", password);
	}

	public final void setUsername( String username )
	{
		if( username == null || username.length() == 0 )
		    throw new IllegalArgumentException(getExceptionPrefix() + "empty username argument");

		this.username = username;
		addOption("-username", username);
	}

	public final String getHost()
	{
		return this.host;
	}

	public final String getServer()
	{
		return this.server;
	}

	public final String getDomain()
	{
		return this.domain;
	}

	public final String getPassword()
	{
		return this.password;
	}

	public final String getUsername()
	{
		return this.username;
	}

}
