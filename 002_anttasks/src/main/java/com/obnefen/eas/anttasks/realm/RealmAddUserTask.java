/*
 * Ant task for realm adduser: realm becomes an option when set, and realmuser and realmpassword
 * are required and passed to addArgument in that order.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Adds a user to a realm. Runs <code>obnefen realm adduser</code>.
 */
public class RealmAddUserTask extends AbstractObnefenTask
{
	protected String realmUser;
	protected String realmPassword;

	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	public void setRealmUser(String value)
	{
		this.realmUser = value;
	}

	/**
	 * The password is kept in a field like the user name and is sent as the second argument rather
	 * than through addOption.
	 */
	public void setRealmPassword(String value)
	{
		this.realmPassword = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (realmUser == null)
			throw new BuildException(getExceptionPrefix() + "missing realmuser attribute");
		addArgument(realmUser);
		// This check runs only after realmUser has been added.
		if (realmPassword == null)
			throw new BuildException(getExceptionPrefix() + "missing realmpassword attribute");
		addArgument(realmPassword);
	}

	protected String getCommandGroupName()
	{
		return "realm";
	}

	protected String getCommandName()
	{
		return "adduser";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
