/*
 * Ant task for ws createwsdl: seven optional attributes become options of the same name, and
 * seiname and outputwsdlfile are required arguments, added seiname first.
 */
package com.obnefen.eas.anttasks.webservices;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Writes the WSDL of a service endpoint interface. Runs <code>obnefen ws createwsdl</code>.
 */
public class WSCreateWSDLTask extends AbstractObnefenTask
{
	protected String seiName;
	protected String outputWsdlFile;

	public void setPkg2ns(String value)
	{
		addOption("-pkg2ns", value);
	}

	public void setClasspath(String value)
	{
		addOption("-classpath", value);
	}

	public void setTns(String value)
	{
		addOption("-tns", value);
	}

	public void setLocation(String value)
	{
		addOption("-location", value);
	}

	/**
	 * This task takes a single porttype option, whereas the createservice task offers separate
	 * port and type options.
	 */
	public void setPorttype(String value)
	{
		addOption("-porttype", value);
	}

	public void setBinding(String value)
	{
		addOption("-binding", value);
	}

	public void setService(String value)
	{
		addOption("-service", value);
	}

	public void setSeiName(String value)
	{
		this.seiName = value;
	}

	public void setOutputWsdlFile(String value)
	{
		this.outputWsdlFile = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		if (seiName == null)
			throw new BuildException(getExceptionPrefix() + "missing seiname attribute");
		addArgument(seiName);
		// A missing output file fails the build after seiName has been added.
		if (outputWsdlFile == null)
			throw new BuildException(getExceptionPrefix() + "missing outputwsdlfile attribute");
		addArgument(outputWsdlFile);
	}

	protected String getCommandGroupName()
	{
		return "ws";
	}

	protected String getCommandName()
	{
		return "createwsdl";
	}

	/**
	 * Like createservice, this returns true, while the tasks of the other command groups return
	 * false.
	 */
	protected boolean isLocal()
	{
		return true;
	}
}
