/*
 * Builds the domain export command: an optional output file goes out as the -file option and the
 * required domain name becomes the single positional argument.
 */
package com.obnefen.eas.anttasks.domain;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Exports the configuration of a domain. Runs <code>obnefen domain export</code>.
 */
public class DomainExportTask extends AbstractObnefenTask
{
	protected String domainName;

	/**
	 * An option here, whereas the import task takes its file as a required positional argument.
	 */
	public void setFile(String value)
	{
		addOption("-file", value);
	}

	public void setDomainName(String value)
	{
		this.domainName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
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
		return "export";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
