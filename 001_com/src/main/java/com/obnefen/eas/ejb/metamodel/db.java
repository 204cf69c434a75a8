package com.obnefen.eas.ejb.metamodel;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBException;

import org.apache.log4j.Category;

/**
 * A business method of the component interface, run on the bean instance by reflection. The
 * method's return value is the result.
 */
public class db extends AbstractInstanceOperation
{
	private static final Category log = Category.getInstance(db.class.getName());

	public boolean isBusinessOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		try {
			invocation.setResult(getMethod().invoke(invocation.getInstance(), invocation.getArguments()));
		} catch (InvocationTargetException e) {
			// An exception thrown by the bean method itself is the user exception.
			invocation.setUserException(e.getTargetException());
		} catch (Exception e) {
			String message = "Failed to invoke " + selector + " on <ejb-name=" + invocation.getEjbComponent().getName() + ", impl-class="
				+ invocation.getEjbComponent().getImplementationClass().getName() + ">";

			log.error(message, e);
			if (invocation.isRemoteInvocation()) {
				invocation.setSystemException(new java.rmi.RemoteException(message, e));
			} else {
				invocation.setSystemException(new EJBException(message, e));
			}
		}
	}
}
