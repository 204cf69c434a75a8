/*
 * Builds the domain import command with two required positional arguments, the domain name and
 * then the file, both added by assignArguments.
 */
package com.obnefen.eas.anttasks.domain;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Imports the configuration of a domain from a file. Runs <code>obnefen domain import</code>.
 */
public class DomainImportTask extends AbstractObnefenTask
{
	protected String domainName;
	/**
	 * Held in a field and required, not passed as a -file option.
	 */
	protected String file;

	public void setDomainName(String value)
	{
		this.domainName = value;
	}

	public void setFile(String value)
	{
		this.file = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (domainName == null)
			throw new BuildException(getExceptionPrefix() + "missing domainname attribute");
		addArgument(domainName);
		// A missing file fails the build after the domain name has been added.
		if (file == null)
			throw new BuildException(getExceptionPrefix() + "missing file attribute");
		addArgument(file);
	}

	protected String getCommandGroupName()
	{
		return "domain";
	}

	protected String getCommandName()
	{
		return "import";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
