/*
 * Builds the domain create command. Type and properties are optional and passed as options when
 * Ant sets them; base directory, domain name and server name are required and added by
 * assignArguments in exactly that order.
 */
package com.obnefen.eas.anttasks.domain;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a domain with its first server. Runs <code>obnefen domain create</code>.
 */
public class DomainCreateTask extends AbstractObnefenTask
{
	protected String baseDir;
	protected String domainName;
	protected String serverName;

	/**
	 * Passed as text after -type with no check here.
	 */
	public void setType(String value)
	{
		addOption("-type", value);
	}

	public void setProperties(String value)
	{
		addOption("-properties", value);
	}

	public void setBaseDir(String value)
	{
		this.baseDir = value;
	}

	public void setDomainName(String value)
	{
		this.domainName = value;
	}

	public void setServerName(String value)
	{
		this.serverName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Each check sits just before its addArgument, so with basedir and domainname set but
		// servername missing, two arguments are added before the BuildException.
		if (baseDir == null)
			throw new BuildException(getExceptionPrefix() + "missing basedir attribute");
		addArgument(baseDir);
		if (domainName == null)
			throw new BuildException(getExceptionPrefix() + "missing domainname attribute");
		addArgument(domainName);
		if (serverName == null)
			throw new BuildException(getExceptionPrefix() + "missing servername attribute");
		addArgument(serverName);
	}

	protected String getCommandGroupName()
	{
		return "domain";
	}

	protected String getCommandName()
	{
		return "create";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
