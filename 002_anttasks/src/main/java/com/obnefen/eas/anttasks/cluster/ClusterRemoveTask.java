/*
 * Builds the cluster remove command, whose only input is the required cluster name, added as the
 * one positional argument.
 */
package com.obnefen.eas.anttasks.cluster;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a cluster. Runs <code>obnefen cluster remove</code>.
 */
public class ClusterRemoveTask extends AbstractObnefenTask
{
	protected String clusterName;

	public void setClusterName(String value)
	{
		this.clusterName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Without clustername the build fails before any argument is added.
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
		return "remove";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
