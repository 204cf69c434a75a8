/*
 * Builds the convert command: the overwrite attribute adds a bare flag when true, and the required
 * archive path becomes the single positional argument in assignArguments, which otherwise throws a
 * BuildException.
 */
package com.obnefen.eas.anttasks.archive;

import com.obnefen.eas.anttasks.AbstractObnefenTask;

import org.apache.tools.ant.BuildException;

/**
 * Converts the descriptors of an archive made for another server. Runs <code>obnefen archive
 * convert</code>.
 */
public class ArchiveConvertTask extends AbstractObnefenTask
{
	protected String archive;

	public void setOverwrite(boolean value)
	{
		if (value)
			addOption("-overwrite");
	}

	public void setArchive(String value)
	{
		this.archive = value;
	}

	protected void assignArguments()
			throws BuildException
	{
		// The message names archive, the lower-case attribute that Ant maps to setArchive.
		if (archive == null)
			throw new BuildException(getExceptionPrefix() + "missing archive attribute");
		addArgument(archive);
	}

	protected String getCommandGroupName()
	{
		return "archive";
	}

	protected String getCommandName()
	{
		return "convert";
	}

	protected boolean isLocal()
	{
		return true;
	}
}
