package com.obnefen.util;

/**
 * A hash map for tables that are filled once while a component is set up and then only read,
 * such as the operation tables of session beans. Lookups take no lock; the map is not
 * synchronized, so it must not be changed while other threads read it.
 */
public class FastHashMap extends ChainedHashMap
{
	public FastHashMap() {
		super();
	}
}
