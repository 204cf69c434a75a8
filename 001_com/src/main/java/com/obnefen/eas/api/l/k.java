/*
 * Declares get/set pairs for an integer port and an on/off enabled flag.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface k extends b {

	public int getPort();
	
	
	public void setPort(int port);


	public boolean isEnabled();


	public void setEnabled(boolean enable);
}
