/*
 * Ant task for mail removeconfiguration that takes just the required configuration name and adds
 * it as the sole argument.
 */
package com.obnefen.eas.anttasks.mail;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a mail configuration. Runs <code>obnefen mail removeconfiguration</code>.
 */
public class MailRemoveConfigurationTask extends AbstractObnefenTask
{
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Without the name attribute the build stops here with a prefixed BuildException.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
	}

	protected String getCommandGroupName()
	{
		return "mail";
	}

	protected String getCommandName()
	{
		return "removeconfiguration";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
