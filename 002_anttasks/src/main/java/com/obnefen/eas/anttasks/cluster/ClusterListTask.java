package com.obnefen.eas.anttasks.cluster;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Lists the clusters of the domain. Runs <code>obnefen cluster list</code>.
 */
public class ClusterListTask extends AbstractObnefenTask
{
	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "cluster";
	}

	protected String getCommandName()
	{
		return "list";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
