/*
 * Builds the domain remove command from two required values, base directory then domain name,
 * added as positional arguments; it has no options.
 */
package com.obnefen.eas.anttasks.domain;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Removes a domain. Runs <code>obnefen domain remove</code>.
 */
public class DomainRemoveTask extends AbstractObnefenTask
{
	protected String baseDir;
	protected String domainName;

	public void setBaseDir(String value)
	{
		this.baseDir = value;
	}

	public void setDomainName(String value)
	{
		this.domainName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The message uses basedir, the lower-case attribute that Ant maps to setBaseDir.
		if (baseDir == null)
			throw new BuildException(getExceptionPrefix() + "missing basedir attribute");
		addArgument(baseDir);
		// Reached only after the base directory has been added.
		if (domainName == null)
			throw new BuildException(getExceptionPrefix() + "missing domainname attribute");
		addArgument(domainName);
	}

	protected String getCommandGroupName()
	{
		return "domain";
	}

	protected String getCommandName()
	{
		return "remove";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
