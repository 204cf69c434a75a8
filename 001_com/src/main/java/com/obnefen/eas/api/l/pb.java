/*
 * Declares string get/set pairs for a server name and a domain directory.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface pb extends b {

	public String getServer();
	
	
	public void setServer(String name);	
	
	
	public String getDomainDir();
	
	
	public void setDomainDir(String dir);
}
