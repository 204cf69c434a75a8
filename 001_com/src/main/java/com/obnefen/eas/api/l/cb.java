/*
 * Command contract extending b that adds only a readable and writable path.
 */
package com.obnefen.eas.api.l;

public interface cb extends b {
	public abstract void setPath(String path);

	public abstract String getPath();
}
