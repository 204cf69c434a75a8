/*
 * Command contract extending b that adds only a readable and writable system name.
 */
package com.obnefen.eas.api.l;

public interface Fb extends b {

	public abstract String getSystemName();

	public abstract void setSystemName(String systemName);
}
