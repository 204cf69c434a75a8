/*
 * Builds the arguments for deploying to a cluster. Option setters pass their flags straight to
 * addOption as Ant sets each attribute, and the cluster name and archive wait in fields.
 * assignArguments adds the cluster name and then the archive as positional arguments, and throws a
 * BuildException with the attribute's lower-case name when one is missing.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Deploys an archive to every server of a cluster. Runs <code>obnefen archive
 * clusterdeploy</code>.
 */
public class ArchiveClusterDeployTask extends AbstractObnefenTask
{
	/**
	 * Kept in a field rather than added at once, so that assignArguments fixes the positional
	 * order with the cluster name first.
	 */
	protected String clusterName;
	protected String archive;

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
	 * Ant turns the text true, yes or on into true; any other value arrives here as false and adds
	 * no option.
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

	/**
	 * The value goes out as given after -type, with no check in this class.
	 */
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

	public void setClusterName(String value)
	{
		this.clusterName = value;
	}

	public void setArchive(String value)
	{
		this.archive = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (clusterName == null)
			throw new BuildException(getExceptionPrefix() + "missing clustername attribute");
		addArgument(clusterName);
		// Reached only once the cluster name has been added, so this failure leaves that one
		// argument behind.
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
		return "clusterdeploy";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
