/*
 * Ant task for system stop that takes the required systemname as its only argument and offers no
 * options.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Stops a system. Runs <code>obnefen system stop</code>.
 */
public class SystemStopTask extends AbstractObnefenTask
{
	protected String systemName;

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Without systemname the build fails here with the prefixed message.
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
		return "stop";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
