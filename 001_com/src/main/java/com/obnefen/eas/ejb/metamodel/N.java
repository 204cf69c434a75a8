package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

/**
 * getPrimaryKey() of an entity object: the key held by the object's id.
 */
public class N extends O
{
	public N() {
		setSelector("getPrimaryKey()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setResult(invocation.getEjbID().getPrimaryKey());
	}
}
