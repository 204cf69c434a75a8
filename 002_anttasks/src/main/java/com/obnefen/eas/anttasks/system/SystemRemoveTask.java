/*
 * Ant task for system remove. Its single attribute, systemname, is required and added as the only
 * argument.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a system from a server. Runs <code>obnefen system remove</code>.
 */
public class SystemRemoveTask extends AbstractObnefenTask
{
	protected String systemName;

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// A missing systemname fails the build before addArgument is reached.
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
		return "remove";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
