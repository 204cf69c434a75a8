/*
 * Ant task for mail createconfiguration. Description is the only optional attribute and becomes an
 * option at once. Five required values are stored, then checked and added one by one in
 * assignArguments.
 */
package com.obnefen.eas.anttasks.mail;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a mail configuration. Runs <code>obnefen mail createconfiguration</code>.
 */
public class MailCreateConfigurationTask extends AbstractObnefenTask
{
	/**
	 * These fields are added in the order name, jndiName, mailFrom, mailUser, mailHost, which is
	 * fixed by assignArguments and not by the order in which Ant sets them.
	 */
	protected String name;
	protected String jndiName;
	protected String mailFrom;
	protected String mailUser;
	protected String mailHost;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setJndiName(String value)
	{
		this.jndiName = value;
	}

	public void setMailFrom(String value)
	{
		this.mailFrom = value;
	}

	public void setMailUser(String value)
	{
		this.mailUser = value;
	}

	public void setMailHost(String value)
	{
		this.mailHost = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Each check sits just before its add, so if only mailuser is missing, name, jndiName and
		// mailFrom have already gone to addArgument when the exception is raised.
		if (name == null)
			throw new BuildException(getExceptionPrefix() + "missing name attribute");
		addArgument(name);
		if (jndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing jndiname attribute");
		addArgument(jndiName);
		if (mailFrom == null)
			throw new BuildException(getExceptionPrefix() + "missing mailfrom attribute");
		addArgument(mailFrom);
		if (mailUser == null)
			throw new BuildException(getExceptionPrefix() + "missing mailuser attribute");
		addArgument(mailUser);
		if (mailHost == null)
			throw new BuildException(getExceptionPrefix() + "missing mailhost attribute");
		addArgument(mailHost);
	}

	protected String getCommandGroupName()
	{
		return "mail";
	}

	protected String getCommandName()
	{
		return "createconfiguration";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
