/*
 * Command contract extending b whose only addition returns the system list as a String array.
 */
package com.obnefen.eas.api.l;

public interface Db extends b {
	public String[] returnSystemList();
}
