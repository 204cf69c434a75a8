/*
 * Builds the command that runs a client bundle: two boolean flags and two string options go
 * straight to addOption, and the bundle, the only required value, becomes the single positional
 * argument added by assignArguments.
 */
package com.obnefen.eas.anttasks.client;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Runs a client bundle in the client container. Runs <code>obnefen client runbundle</code>.
 */
public class ClientRunTask extends AbstractObnefenTask
{
	protected String bundle;

	/**
	 * Adds the bare -noexit flag only for true; Ant gives false for any text other than true, yes
	 * or on.
	 */
	public void setNoexit(boolean value)
	{
		if (value)
			addOption("-noexit");
	}

	public void setNoallowexit(boolean value)
	{
		if (value)
			addOption("-noallowexit");
	}

	public void setSplash(String value)
	{
		addOption("-splash", value);
	}

	public void setInflatedir(String value)
	{
		addOption("-inflatedir", value);
	}

	public void setBundle(String value)
	{
		this.bundle = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Fails the build with a message naming the bundle attribute before any argument is added.
		if (bundle == null)
			throw new BuildException(getExceptionPrefix() + "missing bundle attribute");
		addArgument(bundle);
	}

	protected String getCommandGroupName()
	{
		return "client";
	}

	protected String getCommandName()
	{
		return "runbundle";
	}

	protected boolean isLocal()
	{
		return false;
	}
}
