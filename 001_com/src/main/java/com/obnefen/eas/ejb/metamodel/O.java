package com.obnefen.eas.ejb.metamodel;

/**
 * Base of the operations that EJBObject and EJBLocalObject define themselves (getPrimaryKey,
 * getEJBHome, getHandle, isIdentical, ...). The container answers them without calling the bean.
 */
public abstract class O extends AbstractInstanceOperation
{
	public boolean isAPIOperation() {
		return true;
	}
}
