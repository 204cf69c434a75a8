/*
 * Builds the cluster create command: replication level and description are options, and the system
 * name followed by the cluster name are required positional arguments added by assignArguments.
 */
package com.obnefen.eas.anttasks.cluster;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a cluster over a system. Runs <code>obnefen cluster create</code>.
 */
public class ClusterCreateTask extends AbstractObnefenTask
{
	protected String systemName;
	protected String clusterName;

	/**
	 * Ant calls this for the attribute replevel, while the option passed on is spelled -rep-level,
	 * with a hyphen.
	 */
	public void setRepLevel(String value)
	{
		addOption("-rep-level", value);
	}

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setSystemName(String value)
	{
		this.systemName = value;
	}

	public void setClusterName(String value)
	{
		this.clusterName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The system name is checked and added before the cluster name, which sets their order on
		// the command line.
		if (systemName == null)
			throw new BuildException(getExceptionPrefix() + "missing systemname attribute");
		addArgument(systemName);
		if (clusterName == null)
			throw new BuildException(getExceptionPrefix() + "missing clustername attribute");
		addArgument(clusterName);
	}

	protected String getCommandGroupName()
	{
		return "cluster";
	}

	protected String getCommandName()
	{
		return "create";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
