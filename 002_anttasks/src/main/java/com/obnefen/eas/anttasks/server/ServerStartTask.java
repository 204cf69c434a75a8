/*
 * Ant task for server start that takes only options: log and node carry values, while devel, redir
 * and profile are boolean switches added without a value.
 */
package com.obnefen.eas.anttasks.server;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Starts a server. Runs <code>obnefen server start</code>.
 */
public class ServerStartTask extends AbstractObnefenTask
{
	public void setLog(String value)
	{
		addOption("-log", value);
	}

	/**
	 * Only a true value adds the bare -devel flag; false makes no call, so it never undoes an
	 * earlier true.
	 */
	public void setDevel(boolean value)
	{
		if (value)
			addOption("-devel");
	}

	public void setNode(String value)
	{
		addOption("-node", value);
	}

	public void setRedir(boolean value)
	{
		if (value)
			addOption("-redir");
	}

	public void setProfile(boolean value)
	{
		if (value)
			addOption("-profile");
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
		return "start";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
