/*
 * Ant task for ws createservice. Ten optional attributes each map to an option of the same name.
 * The seiname and outputarchive values are required and are added as arguments in that order.
 */
package com.obnefen.eas.anttasks.webservices;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a web service archive from a service endpoint interface. Runs <code>obnefen ws
 * createservice</code>.
 */
public class WSCreateServiceTask extends AbstractObnefenTask
{
	protected String seiName;
	protected String outputArchive;

	public void setPkg2ns(String value)
	{
		addOption("-pkg2ns", value);
	}

	/**
	 * The classpath is handed over as one unsplit string.
	 */
	public void setClasspath(String value)
	{
		addOption("-classpath", value);
	}

	public void setTns(String value)
	{
		addOption("-tns", value);
	}

	public void setPort(String value)
	{
		addOption("-port", value);
	}

	public void setBinding(String value)
	{
		addOption("-binding", value);
	}

	public void setService(String value)
	{
		addOption("-service", value);
	}

	public void setType(String value)
	{
		addOption("-type", value);
	}

	public void setImplclass(String value)
	{
		addOption("-implclass", value);
	}

	public void setContextroot(String value)
	{
		addOption("-contextroot", value);
	}

	public void setUrlpattern(String value)
	{
		addOption("-urlpattern", value);
	}

	public void setSeiName(String value)
	{
		this.seiName = value;
	}

	public void setOutputArchive(String value)
	{
		this.outputArchive = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (seiName == null)
			throw new BuildException(getExceptionPrefix() + "missing seiname attribute");
		addArgument(seiName);
		// This is checked after seiName has been added, so only the first missing attribute is
		// reported.
		if (outputArchive == null)
			throw new BuildException(getExceptionPrefix() + "missing outputarchive attribute");
		addArgument(outputArchive);
	}

	protected String getCommandGroupName()
	{
		return "ws";
	}

	protected String getCommandName()
	{
		return "createservice";
	}

	/**
	 * Returns true, unlike the jms, kernlet, mail, realm, server and system tasks, which all
	 * return false.
	 */
	protected boolean isLocal()
	{
		return true;
	}
}
