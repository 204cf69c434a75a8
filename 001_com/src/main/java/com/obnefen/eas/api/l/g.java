package com.obnefen.eas.api.l;

import java.io.File;

/**
 * Exports a deployed archive into a file.
 */
public interface g extends b {

	public abstract File getInputFile();

	public abstract void setInputFile(File inputFile);

	public abstract File getOutputFile();

	public abstract void setOutputFile(File outputFile);
}
