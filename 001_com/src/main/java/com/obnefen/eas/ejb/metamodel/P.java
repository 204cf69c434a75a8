/*
 * Runs an entity home business method on an instance borrowed from the component's pool. The
 * reflective call's return value or exception goes into the invocation block, and the instance is
 * handed back to the pool once the call ends.
 */
package com.obnefen.eas.ejb.metamodel;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EnterpriseBean;

/**
 * A home business method of an entity: ejbHome&lt;METHOD&gt; run on a pooled instance with no
 * identity. The method's return value is the result.
 */
public class P extends AbstractHomeOperation
{
	public boolean isBusinessOperation() {
		return true;
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		MOPEjbComponent component = invocation.getEjbComponent();
		EnterpriseBean instance;

		try {
			instance = component.createInstance();
		} catch (Throwable t) {
			systemFailure(invocation, "Unable to get ejb instance; <ejb-name=" + component.getName() + ", impl-class="
				+ component.getImplementationClass().getName() + ">", t);
			// Nothing was taken from the pool, so returning here also skips the release below.
			return;
		}

		try {
			invocation.setInstance(instance);
			invocation.setResult(getMethod().invoke(instance, invocation.getArguments()));
		} catch (InvocationTargetException e) {
			// An exception thrown by the bean method becomes the user exception; other reflection
			// failures become system failures.
			invocation.setUserException(e.getTargetException());
		} catch (Exception e) {
			systemFailure(invocation, "Unable to invoke home method=" + selector + " on <ejb-name=" + component.getName() + ", impl-class="
				+ component.getImplementationClass().getName() + ">", e);
		} finally {
			component.releaseInstance(instance);
		}
	}
}
