package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * getPrimaryKey() of a session object. Session objects have no primary key, so the call always
 * fails: RemoteException for remote callers, EJBException for local ones.
 */
public class nb extends O
{
	public nb() {
		setSelector("getPrimaryKey()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		String message = "getPrimaryKey() is not allowed on session bean <ejb-name=" + invocation.getEjbComponent().getName() + ">";

		if (invocation.isRemoteInvocation()) {
			invocation.setSystemException(new RemoteException(message));
		} else {
			invocation.setSystemException(new EJBException(message));
		}
	}
}
