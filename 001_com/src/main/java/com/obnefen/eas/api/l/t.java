/*
 * Declares a get/set pair for a single cluster name string.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface t extends b {

	public String getClusterName();
	
	
	public void setClusterName(String name);
}
