/*
 * Builds the command that creates a pooled data source. The description, test SQL, test interval
 * and pool size are options; the name, its JNDI name and the JNDI name of the underlying data
 * source are required and added by assignArguments in that order.
 */
package com.obnefen.eas.anttasks.jdbc;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a pooled data source over an XA data source. Runs <code>obnefen jdbc
 * createpooleddatasource</code>.
 */
public class CreatePooledDatasourceTask extends AbstractObnefenTask
{
	protected String name;
	protected String jndiName;
	/**
	 * The third positional argument, after the pool's own name and JNDI name.
	 */
	protected String datasourceJndiName;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	/**
	 * Passed unchanged as the value of -testsql.
	 */
	public void setTestsql(String value)
	{
		addOption("-testsql", value);
	}

	public void setTestinterval(String value)
	{
		addOption("-testinterval", value);
	}

	public void setMaxpoolsize(String value)
	{
		addOption("-maxpoolsize", value);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setJndiName(String value)
	{
		this.jndiName = value;
	}

	public void setDatasourceJndiName(String value)
	{
		this.datasourceJndiName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
		if (jndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing jndiname attribute");
		addArgument(jndiName);
		// The message names datasourcejndiname, the lower-case attribute Ant maps to
		// setDatasourceJndiName; the two names before it are already added when this throws.
		if (datasourceJndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing datasourcejndiname attribute");
		addArgument(datasourceJndiName);
	}

	protected String getCommandGroupName()
	{
		return "jdbc";
	}

	protected String getCommandName()
	{
		return "createpooleddatasource";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
