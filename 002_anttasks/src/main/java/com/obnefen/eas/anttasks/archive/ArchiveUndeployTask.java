/*
 * Builds the undeploy command: the norestart flag and an optional application version go out as
 * options, and the system name and application name are required positional arguments added in
 * that order by assignArguments.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Undeploys an application from a system. Runs <code>obnefen archive undeploy</code>.
 */
public class ArchiveUndeployTask extends AbstractObnefenTask
{
	protected String systemName;
	protected String appName;

	public void setNorestart(boolean value)
	{
		if (value)
			addOption("-norestart");
	}

	/**
	 * Passed as -appversion, while the application name itself is positional here rather than the
	 * -appname option of the deploy task.
	 */
	public void setAppversion(String value)
	{
		addOption("-appversion", value);
	}

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	public void setAppName(String value)
	{
		this.appName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (systemName == null)
			throw new BuildException(getExceptionPrefix() + "missing systemname attribute");
		addArgument(systemName);
		// setAppName serves the attribute appname, hence the lower-case name in the message; the
		// system name is already added when this throws.
		if (appName == null)
			throw new BuildException(getExceptionPrefix() + "missing appname attribute");
		addArgument(appName);
	}

	protected String getCommandGroupName()
	{
		return "archive";
	}

	protected String getCommandName()
	{
		return "undeploy";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
