package com.obnefen.eas.anttasks.system;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Lists the systems of a server. Runs <code>obnefen system list</code>.
 */
public class SystemListTask extends AbstractObnefenTask
{
	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "system";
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
