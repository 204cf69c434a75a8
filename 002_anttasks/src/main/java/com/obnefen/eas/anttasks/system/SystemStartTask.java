/*
 * Ant task for system start that takes the required systemname as its only argument and offers no
 * options.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Starts a system. Runs <code>obnefen system start</code>.
 */
public class SystemStartTask extends AbstractObnefenTask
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
		return "start";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
