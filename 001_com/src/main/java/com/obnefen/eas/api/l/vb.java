/*
 * Declares a get/set pair for a server name and a method that returns a version string.
 */
package com.obnefen.eas.api.l;

public interface vb extends b {

	public String returnVersion();


	public String getServer();


	public void setServer(String name);
}
