/*
 * Declares options over b naming an application and its version, a system name, type, descriptor,
 * input archive, bundle directory and a Properties object, with switches for activation, restart,
 * IIOP, in-place client and server, JSP compilation and XML validation.
 */
package com.obnefen.eas.api.l;

import java.io.File;
import java.util.Properties;

public interface f extends b {

	public abstract boolean isActivation();

	public abstract String getAppName();

	public abstract File getBundleDir();

	public abstract String getDescriptor();

	public abstract boolean isIiop();

	public abstract boolean isInplaceClient();

	public abstract boolean isInplaceServer();

	public abstract File getInputArchive();

	public abstract boolean isJspCompilation();

	/**
	 * Restart is one of several boolean switches; a_2 shares the IIOP, in-place, JSP and XML
	 * validation switches but has neither this one nor activation.
	 */
	public abstract boolean isRestart();

	public abstract String getSystemName();

	public abstract String getType();

	public abstract String getVersion();

	public abstract boolean isXmlValidation();

	/**
	 * Properties are carried as one object beside the named options, with both a getter and a
	 * setter.
	 */
	public abstract Properties getProperties();

	public abstract void setActivation(boolean activation);

	public abstract void setAppName(String appName);

	public abstract void setBundleDir(File bundleDir);

	public abstract void setDescriptor(String descriptor);

	public abstract void setIiop(boolean iiop);

	public abstract void setInplaceClient(boolean inplaceClient);

	public abstract void setInplaceServer(boolean inplaceServer);

	public abstract void setInputArchive(File inputArchive);

	public abstract void setJspCompilation(boolean jspCompilation);

	public abstract void setRestart(boolean restart);

	public abstract void setSystemName(String systemName);

	public abstract void setType(String type);

	public abstract void setVersion(String version);

	public abstract void setXmlValidation(boolean xmlValidation);

	public abstract void setProperties(Properties props);
}
