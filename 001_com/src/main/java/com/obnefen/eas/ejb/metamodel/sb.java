package com.obnefen.eas.ejb.metamodel;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;

/**
 * remove() of a stateful session object: ejbRemove on the instance, then the session's meta-object
 * is unregistered and marked removed, so later calls fail with no-such-object.
 */
public class sb extends AbstractInstanceOperation
{
	public sb() {
		setSelector("remove()");
	}

	public boolean isRemoveOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		SessionBean instance = (SessionBean) invocation.getInstance();

		try {
			instance.ejbRemove();
		} catch (RemoteException e) {
			invocation.setSystemException(e);
			return;
		} catch (Exception e) {
			invocation.setSystemException(new EJBException("ejbRemove failed for " + invocation.getEjbID(), e));
			return;
		}

		invocation.getMOP().unregisterSessionInstanceMetaObject(invocation.getEjbID());
		com.obnefen.eas.ejb.api.d metaObject = invocation.getMetaObject();

		if (metaObject instanceof com.obnefen.eas.ejb.api.f) {
			((com.obnefen.eas.ejb.api.f) metaObject).remove();
		}
	}
}
