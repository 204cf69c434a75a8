/*
 * Ant task for jms removefactory. Its only attribute, name, is held in a field and added as the
 * one argument once assignArguments finds it set.
 */
package com.obnefen.eas.anttasks.jms;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a JMS connection factory. Runs <code>obnefen jms removefactory</code>.
 */
public class JmsRemoveFactory extends AbstractObnefenTask
{
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Null means Ant never set the attribute, so the build fails with the prefixed message.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
	}

	protected String getCommandGroupName()
	{
		return "jms";
	}

	protected String getCommandName()
	{
		return "removefactory";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
