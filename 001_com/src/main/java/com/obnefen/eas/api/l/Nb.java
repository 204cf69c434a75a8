/*
 * Declares write-only inputs over b naming an implementation class and an SEI class, a target
 * namespace, binding, port type and service names, a context root, a URL pattern and an output
 * archive file.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface Nb extends b {
	/**
	 * Package to namespace mappings are added one pair at a time rather than set as a whole.
	 */
	public abstract void addPkg2NsMapping(String pkg, String namespace);

	public abstract void setTargetNamespace(String targetNamespace);

	public abstract void setImplClassName(String implClassName);

	public abstract void setSEIClassName(String seiClassName);

	public abstract void setOutputArchive(File outputArchive);

	public abstract void setBindingName(String bindingName);

	public abstract void setPortTypeName(String portTypeName);

	public abstract void setServiceName(String serviceName);

	public abstract void setContextRoot(String contextRoot);

	public abstract void setUrlPattern(String urlPattern);
}
