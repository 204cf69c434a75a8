/*
 * Answers getEJBLocalHome() on a local object by handing back the local home object stored on the
 * invocation's component, without calling the bean.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

/**
 * getEJBLocalHome(): the local home object of the component.
 */
public class T extends O
{
	public T() {
		setSelector("getEJBLocalHome()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setResult(invocation.getEjbComponent().getEjbLocalHomeObject());
	}
}
