/*
 * Builds the update command: appname, version and norestart go out as options when set, while the
 * system name and archive are held and then added by assignArguments, system first, each failing
 * the build when absent.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Deploys a new version of an application to a system. Runs <code>obnefen archive update</code>.
 */
public class ArchiveUpdateTask extends AbstractObnefenTask
{
	protected String systemName;
	protected String archive;

	/**
	 * Optional: a missing appname adds nothing and raises no error in assignArguments.
	 */
	public void setAppname(String value)
	{
		addOption("-appname", value);
	}

	public void setVersion(String value)
	{
		addOption("-version", value);
	}

	public void setNorestart(boolean value)
	{
		if (value)
			addOption("-norestart");
	}

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	public void setArchive(String value)
	{
		this.archive = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (systemName == null)
			throw new BuildException(getExceptionPrefix() + "missing systemname attribute");
		addArgument(systemName);
		// Checked after the system name is already added, so the order of the checks is the order
		// of the arguments.
		if (archive == null)
			throw new BuildException(getExceptionPrefix() + "missing archive attribute");
		addArgument(archive);
	}

	protected String getCommandGroupName()
	{
		return "archive";
	}

	protected String getCommandName()
	{
		return "update";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
