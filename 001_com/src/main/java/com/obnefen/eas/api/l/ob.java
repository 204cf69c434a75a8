package com.obnefen.eas.api.l;

/**
 * The realm user and its password are set separately, and both apply to the realm chosen by
 * setRealm.
 */
public interface ob extends b {
	
	/**
	 * Lookup the password for the user.
	 * 
	 * @return String with password
	 */
	public String getRealmPassword();
	
	
	/**
	 * Lookup the principal for the realm.
	 * 
	 * @return String with realm user.
	 */
	public String getRealmUser();

	
	/**
	 * Set the realm password for the given realm user.
	 * 
	 * @param password
	 */
	public void setRealmPassword(String password);


	/**
	 * Set the user principal for the realm.
	 *  
	 * @param user
	 */
	public void setRealmUser(String user);


	/**
	 * This selects the realm that the realm user and password apply to.
	 */
	public void setRealm(String realm);


	public String getRealm();
}
