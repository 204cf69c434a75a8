/*
 * Builds the command that removes a JDBC data source, whose sole input is the required name, added
 * as the one positional argument.
 */
package com.obnefen.eas.anttasks.jdbc;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a JDBC data source. Runs <code>obnefen jdbc removedatasource</code>.
 */
public class RemoveDatasourceTask extends AbstractObnefenTask
{
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Fails the build before any argument is added when name is absent.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
	}

	protected String getCommandGroupName()
	{
		return "jdbc";
	}

	protected String getCommandName()
	{
		return "removedatasource";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
