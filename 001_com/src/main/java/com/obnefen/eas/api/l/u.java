/*
 * Declares string get/set pairs for a base directory, a domain, a server and a type, plus a
 * property file that is passed as a java.io.File rather than a path string.
 */
package com.obnefen.eas.api.l;

import java.io.File;

public interface u extends b {

	public String getBaseDir();
	
	
	public String getDomain();
	
	
	public String getServer();
	
	
	public String getType();
	
	
	public File getPropertyFile();


	public void setBaseDir(String dir);
	
	
	public void setDomain(String name);
	
	
	public void setServer(String name);
	
	
	public void setType(String name);
	
	
	public void setPropertyFile(File file);
}
