/*
 * Declares one query method that returns cluster names as a String array.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface s extends b {

	public String[] returnClusterList();
}
