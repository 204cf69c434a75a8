package com.obnefen.eas.ejb.metamodel;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBException;

/**
 * create&lt;METHOD&gt;(...) of a session home. The invoker of the home obtains the instance and makes
 * the id and stub; this operation runs the matching ejbCreate&lt;METHOD&gt; on the instance.
 */
public class kb extends AbstractHomeOperation
{
	public boolean isCreateOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		try {
			getMethod().invoke(invocation.getInstance(), invocation.getArguments());
		} catch (InvocationTargetException e) {
			invocation.setUserException(e.getTargetException());
		} catch (Exception e) {
			String message = "Failed to invoke " + selector + " on <ejb-name=" + invocation.getEjbComponent().getName() + ", impl-class="
				+ invocation.getEjbComponent().getImplementationClass().getName() + ">";

			if (invocation.isRemoteInvocation()) {
				invocation.setSystemException(new java.rmi.RemoteException(message, e));
			} else {
				invocation.setSystemException(new EJBException(message, e));
			}
		}
	}
}
