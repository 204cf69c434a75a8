/*
 * Collects the settings of an Ant task that runs a WSDL-to-Java command. The ns2pkg value becomes
 * an option as soon as it is set. The wsdl and outputDir values are held until assignArguments
 * adds them as positional arguments, in that order.
 */
package com.obnefen.eas.anttasks.webservices;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Generates the Java classes of a WSDL file. Runs <code>obnefen ws wsdl2java</code>.
 */
public class WSWSDL2JavaTask extends AbstractObnefenTask
{
	protected String wsdl;
	protected String outputDir;

	public void setNs2pkg(String value)
	{
		addOption("-ns2pkg", value);
	}

	public void setWsdl(String value)
	{
		this.wsdl = value;
	}

	public void setOutputDir(String value)
	{
		this.outputDir = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The wsdl argument is added before outputDir is checked, so a missing outputdir still
		// fails the build after one argument is already in place.
		if (wsdl == null)
			throw new BuildException(getExceptionPrefix() + "missing wsdl attribute");
		addArgument(wsdl);
		if (outputDir == null)
			throw new BuildException(getExceptionPrefix() + "missing outputdir attribute");
		addArgument(outputDir);
	}

	protected String getCommandGroupName()
	{
		return "ws";
	}

	protected String getCommandName()
	{
		return "wsdl2java";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
