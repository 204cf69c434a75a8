package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Lists the users and groups of a realm. Runs <code>obnefen realm list</code>.
 */
public class RealmListTask extends AbstractObnefenTask
{
	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	protected void assignArguments()
			throws BuildException
	{
		// The command takes no arguments
	}

	protected String getCommandGroupName()
	{
		return "realm";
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
