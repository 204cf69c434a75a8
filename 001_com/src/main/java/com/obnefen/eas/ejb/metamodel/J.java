package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.util.ejb.SerializableCollection;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EntityBean;

/**
 * A multi-object finder of a bean-managed entity returning a Collection: the primary keys the
 * ejbFind method returns become stubs.
 */
public class J extends E
{

	public void invoke(com.obnefen.eas.ejb.api.c invocation) {
		MOPEjbEntityComponent component = (MOPEjbEntityComponent) invocation.getEjbComponent();
		EntityBean instance;

		try {
			instance = (EntityBean) component.createInstance();
		} catch (Throwable t) {
			systemFailure(invocation, "Unable to get ejb instance; <ejb-name=" + component.getName() + ", impl-class="
				+ component.getImplementationClass().getName() + ">", t);
			return;
		}

		Collection keys;

		try {
			keys = keysOf(getMethod().invoke(instance, invocation.getArguments()));
		} catch (InvocationTargetException e) {
			invocation.setUserException(e.getTargetException());
			return;
		} catch (Exception e) {
			systemFailure(invocation, "Unable to invoke finder method=" + selector + " on ejb-component; <name=" + component.getName() + ", impl-class="
				+ component.getImplementationClass().getName() + ">", e);
			return;
		} finally {
			component.releaseInstance(instance);
		}

		try {
			ArrayList stubs = new ArrayList(keys.size());

			for (Iterator i = keys.iterator(); i.hasNext();) {
				stubs.add(createStub(invocation, invocation.getMOP().createEntityInstanceID(component, i.next())));
			}
			invocation.setResult(result(stubs));
		} catch (Exception e) {
			systemFailure(invocation, "Unable to create stubs for finder result", e);
		}
	}

	/**
	 * The keys returned by the ejbFind method, a Collection here.
	 */
	protected Collection keysOf(Object found) {
		return found == null ? new ArrayList() : (Collection) found;
	}

	/**
	 * What the caller gets for the stubs: a serializable Collection here.
	 */
	protected Object result(ArrayList stubs) {
		return new SerializableCollection(stubs.iterator());
	}
}
