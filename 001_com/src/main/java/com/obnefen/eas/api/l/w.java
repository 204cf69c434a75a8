package com.obnefen.eas.api.l;

/**
 * Imports a domain from an exported file.
 */
public interface w extends b {

	public abstract String getDomain();

	public abstract void setDomain(String domain);

	public abstract String getFile();

	public abstract void setFile(String file);
}
