/*
 * Declares string get/set pairs for a domain directory and a server name.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface sb extends b {

	public String getDomainDir();


	public String getServer();
	

	public void setDomainDir(String dir);


	public void setServer(String name);
}
