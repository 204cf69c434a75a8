/*
 * Write-only inputs over b: a WSDL file, a mapping file, a target namespace, package to namespace
 * pairs and an output archive file.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface Ob extends b {
	public abstract void addPkg2NsMapping(String pkg, String namespace);

	public abstract void setWSDLFile(File wsdlFile);

	public abstract void setMappingFile(File mappingFile);

	public abstract void setTargetNamespace(String targetNamespace);

	public abstract void setOutputArchive(File outputArchive);
}
