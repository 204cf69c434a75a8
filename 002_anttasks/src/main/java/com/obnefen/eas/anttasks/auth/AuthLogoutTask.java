package com.obnefen.eas.anttasks.auth;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Logs out of a server. Runs <code>obnefen auth logout</code>.
 */
public class AuthLogoutTask extends AbstractObnefenTask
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
		return "logout";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
