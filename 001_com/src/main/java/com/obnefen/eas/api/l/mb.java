/*
 * Declares string get/set pairs for a group, a user and a realm.
 */
package com.obnefen.eas.api.l;

public interface mb extends b {

	public String getGroup();


	public String getUser();


	public void setGroup(String group);


	public void setUser(String user);


	public void setRealm(String realm);


	public String getRealm();
}
