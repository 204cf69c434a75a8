/*
 * Builds the command that creates an HTTP endpoint. Most attributes are options: three booleans
 * add a bare flag only when true, and the hosts, ports, backlogs, stores and protocol are passed
 * on as text after their flag. The endpoint name is the one required value and becomes the single
 * positional argument.
 */
package com.obnefen.eas.anttasks.http;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates an HTTP endpoint. Runs <code>obnefen http createendpoint</code>.
 */
public class HttpCreateEndpointTask extends AbstractObnefenTask
{
	protected String name;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	/**
	 * Only true adds -disablehttp; false leaves the command line unchanged.
	 */
	public void setDisablehttp(boolean value)
	{
		if (value)
			addOption("-disablehttp");
	}

	public void setDisablehttps(boolean value)
	{
		if (value)
			addOption("-disablehttps");
	}

	public void setEnableajp(boolean value)
	{
		if (value)
			addOption("-enableajp");
	}

	public void setVirtualhost(String value)
	{
		addOption("-virtualhost", value);
	}

	public void setDefaulthost(String value)
	{
		addOption("-defaulthost", value);
	}

	/**
	 * Taken as a String and not parsed here, so any text, such as 8080 or 80x, is handed through
	 * after -httpport.
	 */
	public void setHttpport(String value)
	{
		addOption("-httpport", value);
	}

	public void setHttpbacklog(String value)
	{
		addOption("-httpbacklog", value);
	}

	public void setHttpsport(String value)
	{
		addOption("-httpsport", value);
	}

	public void setHttpsbacklog(String value)
	{
		addOption("-httpsbacklog", value);
	}

	public void setTruststore(String value)
	{
		addOption("-truststore", value);
	}

	public void setKeystore(String value)
	{
		addOption("-keystore", value);
	}

	public void setSslprotocol(String value)
	{
		addOption("-sslprotocol", value);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The only required attribute; the check comes before any argument is added.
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
		return "createendpoint";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
