/*
 * Declares string get/set pairs for a user and a realm.
 */
package com.obnefen.eas.api.l;

public interface nb extends b {

	public String getUser();


	public void setUser(String user);


	public void setRealm(String realm);


	public String getRealm();
}
