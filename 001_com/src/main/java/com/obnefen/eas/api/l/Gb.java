/*
 * Command contract extending b that carries a system name and a realm, each readable and writable.
 */
package com.obnefen.eas.api.l;

public interface Gb extends b {

	public abstract String getSystemName();

	public abstract void setSystemName(String systemName);

	public abstract String getRealm();

	public abstract void setRealm(String realm);
}
