package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;

/**
 * Base of the operations of an EJB home (create, find, remove and home business methods).
 */
public abstract class AbstractHomeOperation extends AbstractEjbOperation
	implements HomeOperation
{
	public boolean isHomeOperation() {
		return true;
	}

	/**
	 * Makes the stub a caller gets for the object named by id: a network stub for remote calls, a
	 * local stub bound to the invocation's transaction for local ones.
	 */
	protected Object createStub(c invocation, b id) throws Exception {
		MOPEjbComponent component = invocation.getEjbComponent();

		if (invocation.isRemoteInvocation()) {
			return invocation.getMOP().createStub(id, component.getRemoteInterfaceClass());
		}
		return invocation.getMOP().createLocalStub(id, component.getLocalInterfaceClass(), invocation.getTransaction());
	}

	/**
	 * Stores a container failure in the invocation: a RemoteException for remote callers, an
	 * EJBException for local ones.
	 */
	protected void systemFailure(c invocation, String message, Throwable cause) {
		if (invocation.isRemoteInvocation()) {
			invocation.setSystemException(new java.rmi.RemoteException(message, cause));
		} else if (cause instanceof Exception) {
			invocation.setSystemException(new javax.ejb.EJBException(message, (Exception) cause));
		} else {
			invocation.setSystemException(new javax.ejb.EJBException(message), cause);
		}
	}
}
