/*
 * Declares string get/set pairs for a file value and a server name.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface qb extends b {

	public String getFile();


	public String getServer();


	public void setFile(String value);


	public void setServer(String name);
}
