/*
 * Answers getEJBHome() on an EJB object by handing back the home object stored on the invocation's
 * component, without calling the bean.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

/**
 * getEJBHome(): the home object of the component.
 */
public class S extends O
{
	public S() {
		setSelector("getEJBHome()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setResult(invocation.getEjbComponent().getEjbHomeObject());
	}
}
