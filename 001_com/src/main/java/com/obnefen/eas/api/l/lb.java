/*
 * Declares a getter and setter for a single realm name string.
 */
package com.obnefen.eas.api.l;

public interface lb extends b {

	public String getRealmName();


	public void setRealmName(String realmName);
}
