/*
 * Ant task for system create. Realm, inflatestrategy, monitoringinterval, runlevel and kernel pass
 * their strings to addOption. Enableautorestart adds a bare flag only when true, and systemname is
 * the one required argument.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a system in a server. Runs <code>obnefen system create</code>.
 */
public class SystemCreateTask extends AbstractObnefenTask
{
	protected String systemName;

	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	public void setInflatestrategy(String value)
	{
		addOption("-inflatestrategy", value);
	}

	/**
	 * False adds nothing, so leaving the attribute out and setting it to false produce the same
	 * command.
	 */
	public void setEnableautorestart(boolean value)
	{
		if (value)
			addOption("-enableautorestart");
	}

	/**
	 * The interval arrives as a string and is passed through unparsed.
	 */
	public void setMonitoringinterval(String value)
	{
		addOption("-monitoringinterval", value);
	}

	public void setRunlevel(String value)
	{
		addOption("-runlevel", value);
	}

	public void setKernel(String value)
	{
		addOption("-kernel", value);
	}

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (systemName == null)
			throw new BuildException(getExceptionPrefix() + "missing systemname attribute");
		addArgument(systemName);
	}

	protected String getCommandGroupName()
	{
		return "system";
	}

	protected String getCommandName()
	{
		return "create";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
