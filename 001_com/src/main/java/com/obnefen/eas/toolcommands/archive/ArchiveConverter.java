package com.obnefen.eas.toolcommands.archive;

import com.obnefen.util.dir.DirHandle;

/**
 * Turns the deployment descriptors of another vendor's archive into
 * META-INF/obnefen-app-conf.xml inside the archive.
 */
public interface ArchiveConverter
{
	/** The name shown when the converter is chosen. */
	public String getName();

	/** Whether the archive carries the descriptors this converter reads. */
	public boolean detect(DirHandle archive);

	/** Writes the obnefen descriptor into the archive. */
	public void process(DirHandle archive);
}
