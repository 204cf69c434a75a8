/*
 * Ant task for jms createqueuefactory. Description, name, factoryusername, factorypassword and
 * clientid each become an option the moment Ant calls their setter. Jndiname waits in a field
 * until assignArguments checks it and adds it as the only argument.
 */
package com.obnefen.eas.anttasks.jms;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Creates a JMS queue connection factory. Runs <code>obnefen jms createqueuefactory</code>.
 */
public class JmsCreateQueueFactoryTask extends AbstractObnefenTask
{
	protected String jndiName;

	public void setDescription(String value)
	{
		addOption("-description", value);
	}

	public void setName(String value)
	{
		addOption("-name", value);
	}

	public void setFactoryusername(String value)
	{
		addOption("-factoryusername", value);
	}

	public void setFactorypassword(String value)
	{
		addOption("-factorypassword", value);
	}

	public void setClientid(String value)
	{
		addOption("-clientid", value);
	}

	/**
	 * Ant matches attributes to setters without regard to case, so this receives the jndiname
	 * attribute named in the error text below.
	 */
	public void setJndiName(String value)
	{
		this.jndiName = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// A missing jndiname stops the build here; the option setters ran earlier, when the
		// attributes were set, so their addOption calls have already been made.
		if (jndiName == null)
			throw new BuildException(getExceptionPrefix() + "missing jndiname attribute");
		addArgument(jndiName);
	}

	protected String getCommandGroupName()
	{
		return "jms";
	}

	protected String getCommandName()
	{
		return "createqueuefactory";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
