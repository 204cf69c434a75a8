package com.obnefen.eas.ejb.metamodel;

/**
 * Callback base. Class i leaves these out of its lookup tables, except t.SELECTOR.
 */
public abstract class l
extends r
{
	public boolean isAPICallbackOperation()
		{ return true; }
}
