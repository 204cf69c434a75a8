/*
 * Command contract extending b carrying a user, a group and a realm, each readable and writable.
 */
package com.obnefen.eas.api.l;

public interface eb extends b {

	public abstract String getGroup();

	public abstract String getUser();

	public abstract void setGroup(String group);

	public abstract void setUser(String user);

	public abstract void setRealm(String realm);

	public abstract String getRealm();
}
