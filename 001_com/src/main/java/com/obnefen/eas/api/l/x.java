/*
 * Declares string get/set pairs for a base directory and a domain.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface x extends b {

	public String getBaseDir();


	public String getDomain();


	public void setBaseDir(String dir);


	public void setDomain(String domain);
}
