package com.obnefen.eas.ejb.metamodel;

/**
 * Base of the operations that EJBHome defines itself (getEJBMetaData, getHomeHandle). The container
 * answers them without calling the bean.
 */
public abstract class V extends AbstractHomeOperation
{
	public boolean isHomeAPIOperation() {
		return true;
	}
}
