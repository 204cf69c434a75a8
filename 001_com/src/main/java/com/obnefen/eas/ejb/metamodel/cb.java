package com.obnefen.eas.ejb.metamodel;

import javax.ejb.RemoveException;

/**
 * remove(Object primaryKey) of a session home. Session objects have no primary key, so the call
 * always fails with RemoveException.
 */
public class cb extends AbstractHomeOperation
{
	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setUserException(new RemoveException("Session beans cannot be removed by primary key; <ejb-name="
			+ invocation.getEjbComponent().getName() + ">"));
	}
}
