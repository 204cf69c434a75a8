/*
 * Command contract extending b that adds only a name getter and setter.
 */
package com.obnefen.eas.api.l;

public interface C extends b {
	public abstract String getName();

	public abstract void setName(String name);
}
