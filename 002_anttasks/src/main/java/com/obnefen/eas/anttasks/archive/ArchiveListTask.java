package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Lists the applications deployed to a server. Runs <code>obnefen archive list</code>.
 */
public class ArchiveListTask extends AbstractObnefenTask
{
	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "archive";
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
