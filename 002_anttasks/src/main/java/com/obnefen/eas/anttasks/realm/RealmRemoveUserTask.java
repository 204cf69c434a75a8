/*
 * Ant task for realm removeuser: realm is an optional option set straight from its setter, and
 * realmuser is the one required argument, added in assignArguments.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a user from a realm. Runs <code>obnefen realm removeuser</code>.
 */
public class RealmRemoveUserTask extends AbstractObnefenTask
{
	protected String realmUser;

	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	public void setRealmUser(String value)
	{
		this.realmUser = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Null means the realmuser attribute was not given.
		if (realmUser == null)
			throw new BuildException(getExceptionPrefix() + "missing realmuser attribute");
		addArgument(realmUser);
	}

	protected String getCommandGroupName()
	{
		return "realm";
	}

	protected String getCommandName()
	{
		return "removeuser";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
