/*
 * Command contract extending b that adds only an update interval, held as a String.
 */
package com.obnefen.eas.api.l;

public interface ab extends b {
	public abstract String getUpdateInterval();

	public abstract void setUpdateInterval(String updateInterval);
}
