/*
 * Ant task for kernlet uninstall that needs only the kernlet name, which assignArguments requires
 * and adds as the sole argument; it offers no options.
 */
package com.obnefen.eas.anttasks.kernlet;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Uninstalls a kernlet from a server. Runs <code>obnefen kernlet uninstall</code>.
 */
public class UninstallKernletTask extends AbstractObnefenTask
{
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Null here means the name attribute was absent from the build file.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
	}

	protected String getCommandGroupName()
	{
		return "kernlet";
	}

	protected String getCommandName()
	{
		return "uninstall";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
