/*
 * Ant task for realm removegroup, shaped like addgroup: an optional -realm option and a required
 * group argument.
 */
package com.obnefen.eas.anttasks.realm;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a group from a realm. Runs <code>obnefen realm removegroup</code>.
 */
public class RealmRemoveGroupTask extends AbstractObnefenTask
{
	protected String group;

	/**
	 * Called only when the build file sets realm; otherwise no -realm option is added.
	 */
	public void setRealm(String value)
	{
		addOption("-realm", value);
	}

	public void setGroup(String value)
	{
		this.group = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The group must be set or the build fails here.
		if (group == null)
			throw new BuildException(getExceptionPrefix() + "missing group attribute");
		addArgument(group);
	}

	protected String getCommandGroupName()
	{
		return "realm";
	}

	protected String getCommandName()
	{
		return "removegroup";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
