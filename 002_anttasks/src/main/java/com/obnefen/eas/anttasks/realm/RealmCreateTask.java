/*
 * Ant task for realm create. Properties and description are optional and become options when set.
 * Realmname and realmclass are required arguments, added realmname first.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a security realm. Runs <code>obnefen realm create</code>.
 */
public class RealmCreateTask extends AbstractObnefenTask
{
	/**
	 * Unlike the tasks that take a -realm option, this task names the realm through this required
	 * argument.
	 */
	protected String realmName;
	protected String realmClass;

	public void setProperties(String value)
	{
		addOption("-properties", value);
	}

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setRealmName(String value)
	{
		this.realmName = value;
	}

	public void setRealmClass(String value)
	{
		this.realmClass = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (realmName == null)
			throw new BuildException(getExceptionPrefix() + "missing realmname attribute");
		addArgument(realmName);
		// If realmclass is missing, realmname has already been added when this throws.
		if (realmClass == null)
			throw new BuildException(getExceptionPrefix() + "missing realmclass attribute");
		addArgument(realmClass);
	}

	protected String getCommandGroupName()
	{
		return "realm";
	}

	protected String getCommandName()
	{
		return "create";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
