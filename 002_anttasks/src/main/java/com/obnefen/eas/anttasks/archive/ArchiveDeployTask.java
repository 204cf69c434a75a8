/*
 * Builds the deploy command for one system. Option setters feed addOption directly, string values
 * after their flag and booleans as a bare flag only when true. The system name and archive are
 * held back and added by assignArguments in that order, each required, with a BuildException
 * naming the first one missing.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Deploys an archive to a system of a server. Runs <code>obnefen archive deploy</code>.
 */
public class ArchiveDeployTask extends AbstractObnefenTask
{
	/**
	 * Positional, so kept until assignArguments rather than added when Ant sets the attribute.
	 */
	protected String systemName;
	protected String archive;

	/**
	 * Only an option: leaving it out adds nothing and raises no error in assignArguments.
	 */
	public void setAppname(String value)
	{
		addOption("-appname", value);
	}

	public void setVersion(String value)
	{
		addOption("-version", value);
	}

	public void setInplace(String value)
	{
		addOption("-inplace", value);
	}

	/**
	 * False adds nothing, so a flag once added stays for the run.
	 */
	public void setNoactivation(boolean value)
	{
		if (value)
			addOption("-noactivation");
	}

	public void setNorestart(boolean value)
	{
		if (value)
			addOption("-norestart");
	}

	public void setNoxmlvalidation(boolean value)
	{
		if (value)
			addOption("-noxmlvalidation");
	}

	public void setNojspcompilation(boolean value)
	{
		if (value)
			addOption("-nojspcompilation");
	}

	public void setType(String value)
	{
		addOption("-type", value);
	}

	public void setDescriptor(String value)
	{
		addOption("-descriptor", value);
	}

	public void setBundledir(String value)
	{
		addOption("-bundledir", value);
	}

	public void setIiop(boolean value)
	{
		if (value)
			addOption("-iiop");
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
		// The system name is already added when this check fails.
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
		return "deploy";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
