/*
 * An Ant task that gathers the parts of the bundle command. Each option setter hands its flag to
 * the inherited addOption as soon as Ant sets the attribute, while the two archive paths wait in
 * fields. assignArguments then adds those paths as positional arguments, input before output, and
 * fails the build if either was not given.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Bundles an archive into an obnefen archive (.tda). Runs <code>obnefen archive bundle</code>.
 */
public class ArchiveBundleTask extends AbstractObnefenTask
{
	/**
	 * Held until assignArguments so that it is always the first positional argument, whatever
	 * order the attributes appear in.
	 */
	protected String inputArchive;
	protected String outputArchive;

	public void setLog(String value)
	{
		addOption("-log", value);
	}

	public void setAdd(String value)
	{
		addOption("-add", value);
	}

	public void setType(String value)
	{
		addOption("-type", value);
	}

	public void setBundledir(String value)
	{
		addOption("-bundledir", value);
	}

	/**
	 * Adds the bare -noxmlvalidation flag only when true; false adds nothing, so it cannot take
	 * back a flag already added.
	 */
	public void setNoxmlvalidation(boolean value)
	{
		if (value)
			addOption("-noxmlvalidation");
	}

	public void setInplace(String value)
	{
		addOption("-inplace", value);
	}

	public void setNojspcompilation(boolean value)
	{
		if (value)
			addOption("-nojspcompilation");
	}

	public void setDescriptor(String value)
	{
		addOption("-descriptor", value);
	}

	public void setIiop(boolean value)
	{
		if (value)
			addOption("-iiop");
	}

	public void setDumpxmldescriptors(boolean value)
	{
		if (value)
			addOption("-dumpxmldescriptors");
	}

	public void setInputArchive(String value)
	{
		this.inputArchive = value;
	}

	public void setOutputArchive(String value)
	{
		this.outputArchive = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// Ant matches attribute names without regard to case, so setInputArchive serves the
		// attribute inputarchive, the name this message uses.
		if (inputArchive == null)
			throw new BuildException(getExceptionPrefix() + "missing inputarchive attribute");
		addArgument(inputArchive);
		// The input path has already been added when this check fails, so a missing output archive
		// stops the build with one argument in place.
		if (outputArchive == null)
			throw new BuildException(getExceptionPrefix() + "missing outputarchive attribute");
		addArgument(outputArchive);
	}

	protected String getCommandGroupName()
	{
		return "archive";
	}

	protected String getCommandName()
	{
		return "bundle";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
