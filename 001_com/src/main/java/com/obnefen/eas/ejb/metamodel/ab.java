/*
 * Answers getHomeHandle() by wrapping the home object stored on the invocation's component in a
 * serializable home handle. No bean instance is called, and no exception is stored.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.util.ejb.DefaultEjbHomeHandle;

/**
 * getHomeHandle(): a serializable handle on the component's home object.
 */
public class ab extends V
{
	public ab() {
		setSelector("getHomeHandle()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		invocation.setResult(new DefaultEjbHomeHandle(invocation.getEjbComponent().getEjbHomeObject()));
	}
}
