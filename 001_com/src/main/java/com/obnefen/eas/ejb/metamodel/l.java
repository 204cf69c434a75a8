/*
 * Base for lifecycle callbacks. Its true isAPICallbackOperation keeps subclasses out of i's lookup
 * tables.
 */
package com.obnefen.eas.ejb.metamodel;

public abstract class l
extends AbstractInstanceOperation
{
	public boolean isAPICallbackOperation()
		{ return true; }
}
