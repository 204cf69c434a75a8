/*
 * Wraps a message-driven bean's no-argument ejbCreate(). The method is found once by reflection
 * when the operation is built, then run on each invocation's instance, with failures stored rather
 * than thrown.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

/**
 * The ejbCreate() call made on each new message-driven bean instance.
 */
public class gb extends l
{
	/**
	 * Locates ejbCreate() on the bean class; IllegalArgumentException when there is none.
	 */
	public gb(Class implementationClass) {
		Method create;

		try {
			// getMethod finds only public methods, inherited ones included, so a non-public
			// ejbCreate() counts as missing.
			create = implementationClass.getMethod("ejbCreate", new Class[0]);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No ejbCreate() method on " + implementationClass.getName());
		}
		setMethod(create);
		setSelector("ejbCreate()");
		setName("ejbCreate");
		setTransactionAttribute(EjbOperation.TX_ATTR_UNSPECIFIED);
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		try {
			getMethod().invoke(invocation.getInstance(), NULL_ARG);
		} catch (InvocationTargetException e) {
			// Exceptions from ejbCreate itself become the user exception; access or argument
			// failures of the reflective call become an EJBException.
			invocation.setUserException(e.getTargetException());
		} catch (Exception e) {
			invocation.setSystemException(new EJBException("Failed to invoke ejbCreate() on <ejb-name=" + invocation.getEjbComponent().getName() + ">", e));
		}
	}
}
