/*
 * Declares write-only inputs over b naming an input SEI, an implementation class, a classpath, a
 * target namespace, binding, port type and service names, a context root, a URL pattern and an
 * output archive, plus package to namespace pairs.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface Pb extends b {
	public abstract void addPkg2NsMapping(String pkg, String namespace);

	public abstract void setClasspath(String classpath);

	public abstract void setTargetNamespace(String targetNamespace);

	public abstract void setInputSEIName(String inputSEIName);

	public abstract void setOutputArchive(File outputArchive);

	public abstract void setBindingName(String bindingName);

	public abstract void setPortTypeName(String portTypeName);

	public abstract void setServiceName(String serviceName);

	/**
	 * The EJB switch can only be set; no getter is declared.
	 */
	public abstract void setEJB(boolean ejb);

	public abstract void setImplClassName(String implClassName);

	public abstract void setContextRoot(String contextRoot);

	public abstract void setUrlPattern(String urlPattern);
}
