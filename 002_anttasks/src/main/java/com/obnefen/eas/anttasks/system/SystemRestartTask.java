/*
 * Ant task for system restart with one required argument, the system name, which assignArguments
 * checks and adds.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Restarts a system. Runs <code>obnefen system restart</code>.
 */
public class SystemRestartTask extends AbstractObnefenTask
{
	protected String systemName;

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The error text uses the lower-case attribute name, systemname, because Ant matches
		// setters without regard to case.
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
		return "restart";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
