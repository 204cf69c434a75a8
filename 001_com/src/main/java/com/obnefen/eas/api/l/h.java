/*
 * Command contract extending b naming an application, its version and a system name, plus a
 * restart switch, each readable and writable.
 */
package com.obnefen.eas.api.l;

public interface h extends b {

	public abstract String getAppName();

	public abstract String getAppVersion();

	public abstract String getSystemName();

	public abstract void setAppName(String appName);

	public abstract void setAppVersion(String appVersion);

	public abstract void setSystemName(String systemName);

	public abstract boolean isRestart();

	public abstract void setRestart(boolean restart);
}
