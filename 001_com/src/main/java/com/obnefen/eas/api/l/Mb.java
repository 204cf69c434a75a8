/*
 * Command contract extending b that holds an input file, an output file and a map, all Strings,
 * each readable and writable.
 */
package com.obnefen.eas.api.l;

public interface Mb extends b {

	public abstract String getInputFile();

	public abstract String getMap();

	public abstract String getOutputFile();

	public abstract void setInputFile(String inputFile);

	public abstract void setMap(String map);

	public abstract void setOutputFile(String outputFile);
}
