package com.obnefen.eas.ejb.metamodel;

/**
 * Base of the finder operations of an entity home.
 */
public abstract class E extends AbstractHomeOperation
{
	public boolean isFindOperation() {
		return true;
	}
}
