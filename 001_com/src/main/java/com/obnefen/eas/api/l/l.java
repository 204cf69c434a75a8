/*
 * Declares get/set pairs for a global-bind flag, a tm name and a default transaction timeout.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface l extends b {

	public boolean isGlobalBind();
	
	
	public void setGlobalBind(boolean bind);
	
	
	public String getTmName();
	
	
	public void setTmName(String tmName);
	
	
	/**
	 * The timeout travels as an int counting seconds.
	 */
	public void setDefaultTransactionTimeout(int seconds);
	
	
	public int getDefaultTransactionTimeout();
}
