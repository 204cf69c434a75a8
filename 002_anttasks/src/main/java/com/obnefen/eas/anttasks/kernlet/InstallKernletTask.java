/*
 * Ant task for kernlet install: property goes straight to addOption, while name and classname are
 * stored and later handed to addArgument in that order, name first.
 */
package com.obnefen.eas.anttasks.kernlet;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Installs a kernlet in a server. Runs <code>obnefen kernlet install</code>.
 */
public class InstallKernletTask extends AbstractObnefenTask
{
	protected String name;
	protected String classname;

	public void setProperty(String value)
	{
		addOption("-property", value);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setClassname(String value)
	{
		this.classname = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The checks alternate with the adds, so if only classname is missing, name has already
		// been passed to addArgument when the BuildException is thrown.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
		if (classname == null)
			throw new BuildException(getExceptionPrefix() + "missing classname attribute");
		addArgument(classname);
	}

	protected String getCommandGroupName()
	{
		return "kernlet";
	}

	protected String getCommandName()
	{
		return "install";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
