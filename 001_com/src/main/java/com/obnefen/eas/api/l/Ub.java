/*
 * Write-only inputs over b: the WSDL as a file or a URL, an archive, an output directory, and
 * namespace to package pairs.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface Ub extends b {

	public abstract void addNs2PkgMapping(String namespace, String pkg);

	public abstract void setOutputDir(File outputDir);

	public abstract void setArchive(File archive);

	public abstract void setWSDLFile(File wsdlFile);

	public abstract void setWSDLURL(String wsdlUrl);
}
