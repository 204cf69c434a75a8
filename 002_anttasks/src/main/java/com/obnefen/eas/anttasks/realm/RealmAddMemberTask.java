/*
 * Ant task for realm addmember: an optional -realm option plus two required arguments, group and
 * then realmuser, which assignArguments checks and adds in that order.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Adds a user to a group of a realm. Runs <code>obnefen realm addmember</code>.
 */
public class RealmAddMemberTask extends AbstractObnefenTask
{
	protected String group;
	protected String realmUser;

	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	public void setGroup(String value)
	{
		this.group = value;
	}

	/**
	 * Ant maps the realmuser attribute to this setter, which matches the name used in the error
	 * message.
	 */
	public void setRealmUser(String value)
	{
		this.realmUser = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (group == null)
			throw new BuildException(getExceptionPrefix() + "missing group attribute");
		addArgument(group);
		// Reached only once group is set and added; a missing realmuser then fails the build.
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
		return "addmember";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
