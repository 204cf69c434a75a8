/*
 * Declares a processing step over b with input file and type, output file, a pipe switch, a stage
 * name, a classpath and a WAR root, each readable and writable and all Strings apart from the
 * boolean pipe switch.
 */
package com.obnefen.eas.api.l;

public interface T extends b {
	public abstract String getInputFile();

	public abstract String getInputType();

	public abstract String getOutputFile();

	public abstract void setInputFile(String inputFile);

	public abstract void setInputType(String inputType);

	public abstract void setOutputFile(String outputFile);

	public abstract void setPipe(boolean pipe);

	public abstract boolean isPipe();

	public abstract void setStage(String stage);

	public abstract String getStage();

	public abstract void setClasspath(String classpath);

	public abstract String getClasspath();

	public abstract void setWARRoot(String warRoot);

	public abstract String getWARRoot();
}
