/*
 * Calls one bean method by reflection on the instance held by the invocation, passing the
 * invocation's arguments and discarding the method's return value. Exceptions thrown by the bean
 * method become user exceptions on the invocation. Any other failure is logged and becomes a
 * system exception wrapped in an EJBException.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbComponent;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;

import org.apache.log4j.Category;

public class ReflectiveEjbOperation
	extends l
{
	private static final Category log = Category.getInstance(ReflectiveEjbOperation.class);

	public ReflectiveEjbOperation(String selector)
	{
		// Intern the selector so equal selectors share one instance.
		this.setSelector(selector.intern());
	}

	public void setEjbComponent(EjbComponent component)
	{
		// Only components of type j are accepted. Any other component, including null, raises
		// IllegalArgumentException before the base class stores it.
		if(component instanceof j)
		{
			super.setEjbComponent(component);
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	public void invoke(com.obnefen.eas.ejb.api.c invocation)
	{
		try
		{
			EnterpriseBean instance = invocation.getInstance();
			getMethod().invoke(instance, invocation.getArguments());
		}
		catch(InvocationTargetException e)
		{
			// getTargetException unwraps the exception that the bean method itself threw.
			invocation.setUserException(e.getTargetException());
		}
		catch(Exception e2)
		{
			String message = "Failed to invoke " + selector + " on " + "<ejb-name=" + invocation.getEjbComponent().getName() + ", impl-class=" + invocation.getEjbComponent().getImplementationClass().getName();
			invocation.setSystemException(new EJBException(message, e2));
			log.error(message, e2);
		}
	}
}
