/*
 * Ant task for system setrealm: systemname and realmname are both required and passed to
 * addArgument in that order, system first; there are no options.
 */
package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Sets the security realm of a system. Runs <code>obnefen system setrealm</code>.
 */
public class SystemSetRealmTask extends AbstractObnefenTask
{
	protected String systemName;
	protected String realmName;

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	public void setRealmName(String value)
	{
		this.realmName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (systemName == null)
			throw new BuildException(getExceptionPrefix() + "missing systemname attribute");
		addArgument(systemName);
		// Reached only after systemName has been added, so a missing realmname fails with one
		// argument already passed on.
		if (realmName == null)
			throw new BuildException(getExceptionPrefix() + "missing realmname attribute");
		addArgument(realmName);
	}

	protected String getCommandGroupName()
	{
		return "system";
	}

	protected String getCommandName()
	{
		return "setrealm";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
