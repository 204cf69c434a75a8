/*
 * Declares the options of an archive processing step over b: input and output files, type,
 * descriptor file, bundle directory and extra bundle files, and switches for IIOP, in-place client
 * and server, JSP compilation, XML validation and dumping XML descriptors.
 */
package com.obnefen.eas.api.l;

import java.io.File;
import java.util.HashMap;

public interface a_2 extends b {

	/**
	 * Bundle files are added as source and target pairs one at a time, and getBundleFiles returns
	 * them together as a HashMap.
	 */
	public abstract void addBundleFile(File bundleFile, File targetFile);

	public abstract HashMap getBundleFiles();

	public abstract File getBundleDir();

	public abstract String getDescriptorFile();

	public abstract boolean isIiop();

	public abstract boolean isInplaceClient();

	public abstract boolean isInplaceServer();

	public abstract File getInputFile();

	public abstract boolean isJspCompilation();

	public abstract File getOutputFile();

	public abstract String getType();

	public abstract boolean isXmlValidation();

	public abstract void setBundleDir(File bundleDir);

	public abstract void setDescriptorFile(String descriptorFile);

	public abstract void setIiop(boolean iiop);

	public abstract void setInplaceClient(boolean inplaceClient);

	public abstract void setInplaceServer(boolean inplaceServer);

	public abstract void setInputFile(File inputFile);

	public abstract void setJspCompilation(boolean jspCompilation);

	public abstract void setOutputFile(File outputFile);

	public abstract void setType(String type);

	public abstract void setXmlValidation(boolean xmlValidation);

	public abstract boolean isDumpXmlDescriptors();

	public abstract void setDumpXmlDescriptors(boolean isDumpXmlDescriptors);

}
