package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.api.l.e;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Volume;

import java.io.File;
import java.util.Properties;

/**
 * Converts an archive made for another server: the first converter that recognizes its
 * descriptors writes META-INF/obnefen-app-conf.xml into it. An archive that already has that
 * descriptor is left alone unless overwrite is set.
 */
public class ArchiveConvertCommandImpl extends AbstractToolCommand implements e
{
	static final String OBNEFEN_DESCRIPTOR = "META-INF/obnefen-app-conf.xml";

	protected File archive;
	protected boolean overwrite = false;
	protected boolean silent = false;

	public boolean requiresManagementEJB()
	{
		return false;
	}

	/** The converters in the order they are tried. */
	protected ArchiveConverter[] getConverters()
	{
		return new ArchiveConverter[] { new Obnefen31Converter(), new SunRIConverter(),
				new SunArchiveConverter(), new Weblogic51ArchiveConverter() };
	}

	public void execute() throws Exception
	{
		Properties props = new Properties();
		props.setProperty(Volume.VOLUME_INFLATE_DEFLATE_ON_CLOSE, "true");
		Volume volume = Volume.openVolume(archive, props);
		try
		{
			DirHandle root = volume.getRootDir();
			if (!overwrite && root.openFile(OBNEFEN_DESCRIPTOR) != null)
			{
				if (!silent) commandLog.info("\"" + archive + "\" already has " + OBNEFEN_DESCRIPTOR + " - use -overwrite to convert it again");
				return;
			}

			ArchiveConverter[] converters = getConverters();
			for (int i = 0; i < converters.length; i++)
			{
				if (converters[i].detect(root))
				{
					commandLog.info("Converting \"" + archive + "\" with the " + converters[i].getName());
					converters[i].process(root);
					return;
				}
			}
			if (!silent) commandLog.warn("No converter recognizes \"" + archive + "\"");
		}
		finally
		{
			volume.close();
		}
	}

	public boolean validate()
	{
		if (archive == null)
		{
			commandLog.error("Archive not specified");
			return false;
		}
		if (!archive.exists())
		{
			commandLog.error("Archive \"" + archive + "\" does not exist");
			return false;
		}
		return true;
	}

	public File getArchive()
	{
		return archive;
	}

	public void setArchive(File archive)
	{
		this.archive = archive;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	/** A silent conversion reports nothing when there is nothing to convert. */
	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}
}
