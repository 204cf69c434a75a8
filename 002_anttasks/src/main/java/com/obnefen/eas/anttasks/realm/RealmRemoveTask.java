/*
 * Ant task for realm remove. The realm to remove is the required realmname argument, and no -realm
 * option is offered.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a security realm. Runs <code>obnefen realm remove</code>.
 */
public class RealmRemoveTask extends AbstractObnefenTask
{
	protected String realmName;

	public void setRealmName(String value)
	{
		this.realmName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// If realmname is absent, the build ends with a BuildException.
		if (realmName == null)
			throw new BuildException(getExceptionPrefix() + "missing realmname attribute");
		addArgument(realmName);
	}

	protected String getCommandGroupName()
	{
		return "realm";
	}

	protected String getCommandName()
	{
		return "remove";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
