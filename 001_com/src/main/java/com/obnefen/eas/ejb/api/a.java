package com.obnefen.eas.ejb.api;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;

/**
 * Cache of CMP field values, keyed by component and primary key. Each transaction has its own.
 */
public interface a
{
	/**
	 * Returns the cached field values, or null when none are held.
	 */
	public Object[] lookup(EjbCmpEntityComponent component, Object primaryKey);

	public void insert(EjbCmpEntityComponent component, Object primaryKey, Object[] fields);

	public void clear(EjbCmpEntityComponent component, Object primaryKey);
}
