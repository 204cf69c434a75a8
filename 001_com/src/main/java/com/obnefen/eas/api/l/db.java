/*
 * Command contract extending b carrying a group and a realm, each readable and writable.
 */
package com.obnefen.eas.api.l;

public interface db extends b {

	public abstract String getGroup();

	public abstract void setGroup(String group);

	public abstract void setRealm(String realm);

	public abstract String getRealm();
}
