/*
 * Declares a get/set pair for receivers, held as a single String.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface q extends b {

	public void setReceivers(String receivers);
	
	
	public String getReceivers();
}
