package com.obnefen.eas.anttasks.server;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Stops a server. Runs <code>obnefen server stop</code>.
 */
public class ServerStopTask extends AbstractObnefenTask
{
	public void setLog(String value)
	{
		addOption("-log", value);
	}

	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "server";
	}

	protected String getCommandName()
	{
		return "stop";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
