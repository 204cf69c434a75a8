/*
 * Builds the command that creates a JDBC data source. Options such as user name, password, a
 * property and the pool limits go to addOption as Ant sets them. Five values are required and
 * added by assignArguments in a fixed order: name, JNDI name, driver class, CMP type mapping and
 * connection URL. The first missing one fails the build, with the ones before it already added.
 */
package com.obnefen.eas.anttasks.jdbc;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a JDBC data source. Runs <code>obnefen jdbc createdatasource</code>.
 */
public class CreateDatasourceTask extends AbstractObnefenTask
{
	protected String name;
	protected String jndiName;
	protected String driverClass;
	protected String cmpTypeMapping;
	protected String connectionUrl;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setDbusername(String value)
	{
		addOption("-dbusername", value);
	}

	public void setDbpassword(String value)
	{
		addOption("-dbpassword", value);
	}

	/**
	 * An XML element can carry this attribute only once, so each task adds at most one -property
	 * option.
	 */
	public void setProperty(String value)
	{
		addOption("-property", value);
	}

	/**
	 * Sizes and times are text, passed after their flag without parsing.
	 */
	public void setPreparedstatementcachesize(String value)
	{
		addOption("-preparedstatementcachesize", value);
	}

	public void setMaxconnections(String value)
	{
		addOption("-maxconnections", value);
	}

	public void setIdletimeout(String value)
	{
		addOption("-idletimeout", value);
	}

	public void setTimetolive(String value)
	{
		addOption("-timetolive", value);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setJndiName(String value)
	{
		this.jndiName = value;
	}

	public void setDriverClass(String value)
	{
		this.driverClass = value;
	}

	public void setCmpTypeMapping(String value)
	{
		this.cmpTypeMapping = value;
	}

	public void setConnectionUrl(String value)
	{
		this.connectionUrl = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The order of these five checks is the order of the positional arguments; moving one
		// check moves its argument.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
		if (jndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing jndiname attribute");
		addArgument(jndiName);
		if (driverClass == null)
			throw new BuildException(getExceptionPrefix() + "missing driverclass attribute");
		addArgument(driverClass);
		// With only name, jndiname and driverclass given, three arguments are added and then this
		// check throws.
		if (cmpTypeMapping == null)
			throw new BuildException(getExceptionPrefix() + "missing cmptypemapping attribute");
		addArgument(cmpTypeMapping);
		if (connectionUrl == null)
			throw new BuildException(getExceptionPrefix() + "missing connectionurl attribute");
		addArgument(connectionUrl);
	}

	protected String getCommandGroupName()
	{
		return "jdbc";
	}

	protected String getCommandName()
	{
		return "createdatasource";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
