/*
 * Declares string get/set pairs for a file name and a server name.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface rb extends b {

	public String getFile();


	public String getServer();


	public void setFile(String name);


	public void setServer(String name);
}
