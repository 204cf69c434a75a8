/*
 * Runs the bean's ejbRemove and then the removed hook, and stores any failure in the invocation
 * instead of throwing it: RemoveException as the user exception, RemoteException as given, and any
 * other exception wrapped by caller kind.
 */
package com.obnefen.eas.ejb.metamodel;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * remove() of a bean-managed entity object: ejbRemove deletes the entity, then the object's
 * meta-object is marked removed.
 */
public class G extends AbstractInstanceOperation
{
	public G() {
		setSelector("remove()");
	}

	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		EntityBean instance = (EntityBean) invocation.getInstance();

		try {
			instance.ejbRemove();
			// Runs only when ejbRemove returns normally; a subclass can add steps here, such as
			// deleting the entity's row, before the meta-object is marked removed.
			removed(invocation, instance);
		} catch (RemoveException e) {
			invocation.setUserException(e);
		} catch (RemoteException e) {
			invocation.setSystemException(e);
		} catch (Exception e) {
			// Remote callers get a RemoteException and local callers an EJBException, each naming
			// the EJB id and carrying the cause.
			if (invocation.isRemoteInvocation()) {
				invocation.setSystemException(new RemoteException("ejbRemove failed for " + invocation.getEjbID(), e));
			} else {
				invocation.setSystemException(new javax.ejb.EJBException("ejbRemove failed for " + invocation.getEjbID(), e));
			}
		}
	}

	/**
	 * Runs after a successful ejbRemove.
	 */
	protected void removed(com.obnefen.eas.ejb.api.c invocation, EntityBean instance) throws Exception {
		com.obnefen.eas.ejb.api.d metaObject = invocation.getMetaObject();

		// Only an instance meta-object can be marked removed; any other meta-object is left
		// unchanged.
		if (metaObject instanceof com.obnefen.eas.ejb.api.f) {
			((com.obnefen.eas.ejb.api.f) metaObject).remove();
		}
	}
}
