/*
 * Command contract extending b carrying a realm plus a realm user and a realm password, each
 * readable and writable.
 */
package com.obnefen.eas.api.l;

public interface fb extends b {

	public abstract String getRealmPassword();

	public abstract String getRealmUser();

	public abstract void setRealmPassword(String pass);

	public abstract void setRealmUser(String user);

	public abstract void setRealm(String realm);

	public abstract String getRealm();
}
