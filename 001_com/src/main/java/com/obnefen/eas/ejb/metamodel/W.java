package com.obnefen.eas.ejb.metamodel;

import java.rmi.RemoteException;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;

/**
 * remove(Object primaryKey) of an entity home: removes the entity through a stub for its key, so
 * the removal runs as a normal remove() on the object.
 */
public class W extends AbstractHomeOperation
{
	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		MOPEjbEntityComponent component = (MOPEjbEntityComponent) invocation.getEjbComponent();
		Object primaryKey = invocation.getArguments()[0];

		try {
			Object stub = createStub(invocation, invocation.getMOP().createEntityInstanceID(component, primaryKey));

			if (stub instanceof EJBObject) {
				((EJBObject) stub).remove();
			} else {
				((EJBLocalObject) stub).remove();
			}
		} catch (RemoveException e) {
			invocation.setUserException(e);
		} catch (RemoteException e) {
			invocation.setSystemException(e);
		} catch (Exception e) {
			systemFailure(invocation, "Unable to remove entity with primary key " + primaryKey, e);
		}
	}
}
