package com.obnefen.eas.api.l;

/**
 * The file value may name either a file or a folder within the domain.
 */
public interface v extends b {
   
	public String getDomain();
	
	
	/**
	 * Return name of file or folder.
	 * 
	 * @return String with file name or folder. 
	 */
	public String getFile();

	
	public void setDomain(String domain);
	
	
	public void setFile(String file);
}
