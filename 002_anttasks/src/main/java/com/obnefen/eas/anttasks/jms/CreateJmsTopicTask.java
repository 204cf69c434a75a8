/*
 * Ant task that builds the jms createtopic command: description and name become options as soon as
 * Ant sets them, while jndiname is kept in a field until assignArguments checks it and adds it as
 * the only argument.
 */
package com.obnefen.eas.anttasks.jms;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a JMS topic. Runs <code>obnefen jms createtopic</code>.
 */
public class CreateJmsTopicTask extends AbstractObnefenTask
{
	protected String jndiName;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setName(String value)
	{
		addOption("-name", value);
	}

	public void setJndiName(String value)
	{
		this.jndiName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// A missing jndiname stops the build here instead of passing null on.
		if (jndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing jndiname attribute");
		addArgument(jndiName);
	}

	protected String getCommandGroupName()
	{
		return "jms";
	}

	protected String getCommandName()
	{
		return "createtopic";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
