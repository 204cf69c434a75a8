package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * isIdentical(EJBLocalObject): true when the argument is a local stub of the same object, which is
 * the case when it equals the local stub made for this object's id.
 */
public class fb extends O
{
	public fb() {
		setSelector("isIdentical(javax.ejb.EJBLocalObject)");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		EJBLocalObject target = (EJBLocalObject) invocation.getArguments()[0];

		// A null target is never identical.
		if (target == null) {
			invocation.setResult(Boolean.FALSE);
			return;
		}

		try {
			Object self = invocation.getMOP().createLocalStub(invocation.getEjbID(), invocation.getEjbComponent().getLocalInterfaceClass(), invocation.getTransaction());

			invocation.setResult(self.equals(target) ? Boolean.TRUE : Boolean.FALSE);
		} catch (Exception e) {
			invocation.setSystemException(new EJBException("Unable to compare instances: " + e.getMessage(), e));
		}
	}
}
