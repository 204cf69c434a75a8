/*
 * Handles remove(Handle) on a home by resolving the handle to its object and calling remove() on
 * that object.
 */
package com.obnefen.eas.ejb.metamodel;

import java.rmi.RemoteException;

import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * remove(Handle) of a home: removes the object the handle refers to.
 */
public class bb extends AbstractHomeOperation
{
	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		Handle handle = (Handle) invocation.getArguments()[0];

		try {
			// The removal runs as the object's own remove(). A null handle throws
			// NullPointerException, which ends in the generic catch.
			handle.getEJBObject().remove();
		} catch (RemoveException e) {
			invocation.setUserException(e);
		} catch (RemoteException e) {
			invocation.setSystemException(e);
		} catch (Exception e) {
			systemFailure(invocation, "Unable to remove object of handle " + handle, e);
		}
	}
}
