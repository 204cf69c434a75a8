/*
 * Answers getHandle() by creating a remote stub for the invocation's object id and wrapping it in
 * a serializable handle.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.util.ejb.DefaultEjbHandle;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * getHandle(): a serializable handle on the network stub of the object.
 */
public class U extends O
{
	public U() {
		setSelector("getHandle()");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		try {
			// The cast needs the stub made for the remote interface to be an EJBObject; a
			// ClassCastException lands in the catch below.
			EJBObject stub = (EJBObject) invocation.getMOP().createStub(invocation.getEjbID(), invocation.getEjbComponent().getRemoteInterfaceClass());

			invocation.setResult(new DefaultEjbHandle(stub));
		} catch (Exception e) {
			// Any failure reaches the caller as a RemoteException naming the object id.
			invocation.setSystemException(new RemoteException("Unable to create handle for " + invocation.getEjbID(), e));
		}
	}
}
