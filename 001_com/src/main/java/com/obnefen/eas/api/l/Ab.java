/*
 * Command contract extending b that adds only a readable and writable name.
 */
package com.obnefen.eas.api.l;

public interface Ab extends b {

	public abstract void setName(String name);

	public abstract String getName();
}
