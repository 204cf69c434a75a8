package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.ejb.api.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.apache.log4j.Category;

/**
 * create&lt;METHOD&gt;(...) of a bean-managed entity home: runs ejbCreate&lt;METHOD&gt; on a pooled
 * instance, which inserts the entity and returns its key, then ejbPostCreate&lt;METHOD&gt; with the
 * new identity, and returns a stub for it. The instance goes back to the pool afterwards.
 */
public class v extends AbstractHomeOperation
{
	private static final Category log = Category.getInstance(v.class.getName());

	public boolean isCreateOperation() {
		return true;
	}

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
		invocation.setInstance(instance);

		try {
			beforeCreate(instance);
			Object primaryKey = getMethod().invoke(instance, invocation.getArguments());
			b id = invocation.getMOP().createEntityInstanceID(component, createdKey(instance, primaryKey, invocation));

			invocation.setEjbID(id);

			invocation.setInPostCreateMethod(true);
			try {
				postCreateMethod(component).invoke(instance, invocation.getArguments());
			} finally {
				invocation.setInPostCreateMethod(false);
			}
			afterPostCreate(instance, invocation);

			invocation.setResult(createStub(invocation, id));
		} catch (InvocationTargetException e) {
			invocation.setUserException(e.getTargetException());
		} catch (CreateException e) {
			// A duplicate key found by the container is the bean's application exception.
			invocation.setUserException(e);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("create failed", e);
			}
			systemFailure(invocation, "Failed to invoke " + selector + " on <ejb-name=" + component.getName() + ", impl-class="
				+ component.getImplementationClass().getName() + ">", e);
		} finally {
			component.releaseInstance(instance);
		}
	}

	/**
	 * The key of the new entity. A bean-managed entity returns it from ejbCreate.
	 */
	protected Object createdKey(EntityBean instance, Object returned, com.obnefen.eas.ejb.api.c invocation) throws Exception {
		return returned;
	}

	/**
	 * Prepares a pooled instance for ejbCreate. A bean-managed entity needs nothing.
	 */
	protected void beforeCreate(EntityBean instance) throws Exception {
	}

	/**
	 * Runs once ejbPostCreate returned, before the instance goes back to the pool. A bean-managed
	 * entity has already written its state.
	 */
	protected void afterPostCreate(EntityBean instance, com.obnefen.eas.ejb.api.c invocation) throws Exception {
	}

	/**
	 * ejbPostCreate&lt;METHOD&gt; with the parameter types of the ejbCreate&lt;METHOD&gt; this operation
	 * runs.
	 */
	protected Method postCreateMethod(MOPEjbComponent component) throws NoSuchMethodException {
		Method create = getMethod();
		String suffix = create.getName().substring("ejbCreate".length());

		return component.getImplementationClass().getMethod("ejbPostCreate" + suffix, create.getParameterTypes());
	}
}
