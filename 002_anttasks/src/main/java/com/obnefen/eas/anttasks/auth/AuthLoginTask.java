package com.obnefen.eas.anttasks.auth;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Logs in to a server. Runs <code>obnefen auth login</code>.
 */
public class AuthLoginTask extends AbstractObnefenTask
{
	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "auth";
	}

	protected String getCommandName()
	{
		return "login";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
