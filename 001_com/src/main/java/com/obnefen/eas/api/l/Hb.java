package com.obnefen.eas.api.l;

/**
 * Starts a system (container) of a server.
 */
public interface Hb extends b {

	public abstract String getSystemName();

	public abstract void setSystemName(String systemName);
}
