/*
 * Builds the command that removes an HTTP endpoint, taking only the required endpoint name as its
 * positional argument.
 */
package com.obnefen.eas.anttasks.http;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes an HTTP endpoint. Runs <code>obnefen http removeendpoint</code>.
 */
public class HttpRemoveEndpointTask extends AbstractObnefenTask
{
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Throws a BuildException naming the name attribute when Ant never called setName.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
	}

	protected String getCommandGroupName()
	{
		return "http";
	}

	protected String getCommandName()
	{
		return "removeendpoint";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
