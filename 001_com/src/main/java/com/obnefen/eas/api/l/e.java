package com.obnefen.eas.api.l;

import java.io.File;

/**
 * Converts an archive with foreign deployment descriptors.
 */
public interface e extends b {

	public abstract File getArchive();

	public abstract void setArchive(File archive);

	public abstract boolean isOverwrite();

	public abstract void setOverwrite(boolean overwrite);
}
