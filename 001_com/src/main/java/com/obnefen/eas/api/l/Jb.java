/*
 * Command contract extending b that holds a name, a description and a maximum thread count as an
 * int.
 */
package com.obnefen.eas.api.l;

public interface Jb extends b {

	public abstract int getMaxThreadCount();

	public abstract void setMaxThreadCount(int maxThreadCount);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);
}
