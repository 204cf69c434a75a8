/*
 * Runs an entity bean finder method. An instance is obtained from the component's createInstance,
 * the finder is called reflectively through the inherited method with the call's arguments, and
 * the instance is released again. A non-null result is turned into an entity instance ID by the
 * invocation's MOP and wrapped in a stub. Errors in setup, the reflective call or stub creation
 * become system exceptions, either RemoteException or EJBException depending on whether the
 * invocation is remote.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbComponent;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;

/**
 * Metamodel class describing <i>finder methods</i> (e.g. <code>find<i>NNN</i></code>).
 */
public class EntityFinderOperation extends E
{
	
	
	public EntityFinderOperation()
	{
		super();
	}
	
	
	public void setEjbComponent(EjbComponent ejbComponent)
	{
		// Only CMPEntityComponent or i components are accepted; any other type throws
		// IllegalArgumentException before super stores it.
		if (!(ejbComponent instanceof CMPEntityComponent) && !(ejbComponent instanceof i))
			throw new IllegalArgumentException();
		super.setEjbComponent(ejbComponent);
	}
	
	
	public void invoke(com.obnefen.eas.ejb.api.c inv)
	{
		MOPEjbEntityComponent c = (MOPEjbEntityComponent) inv.getEjbComponent();
		
		// Retrieve or create the ejb instance...
		EntityBean instance = null;
		try
		{
			instance = (EntityBean) c.createInstance();
			
			// NOTE: We do not assign the context to the bean instance because
			// "EntityContext's methods getEJBObject, getEJBLocalObject and
			// getPrimaryKey
			// may not be invoked from this method, since no object identity
			// instance is related
			// with the instance."
			
		}
		catch (Throwable t)
		{
			if (inv.isRemoteInvocation())
				inv.setSystemException(new RemoteException("Unable to get ejb instance; <ejb-name=" + c.getName() + ", impl-class=" + c.getImplementationClass().getName()
						+ ">",
						t));
			else
				inv.setSystemException(new EJBException("Unable to get ejb instance; <ejb-name=" + c.getName() + ", impl-class=" + c.getImplementationClass().getName() + ">"),
						t);
			// Returns early because there is no instance, so no finder runs and nothing needs
			// releasing.
			return;
		}
		
		// invoke the finder method...
		Object o;
		try
		{
			o = method.invoke(instance, inv.getArguments());
		}
		catch (InvocationTargetException te)
		{
			// An exception thrown by the finder itself is unwrapped and passed on as a user
			// exception, not a system exception.
			inv.setUserException(te.getTargetException());
			return;
		}
		catch (Exception e)
		{
			if (inv.isRemoteInvocation())
				inv.setSystemException(new RemoteException("Unable to invoke finder method=" + selector + " on ejb-component; <name=" + c.getName() + ", impl-class="
						+ c.getImplementationClass().getName() + ">",
						e));
			else
				inv.setSystemException(new EJBException("Unable to invoke finder method=" + selector + " on ejb-component; <name=" + c.getName() + ", impl-class="
						+ c.getImplementationClass().getName() + ">",
						e));
			return;
		}
		finally
		{
			// Runs on every path out of the try, including both early returns, so the instance is
			// released before any stub is built.
			if (instance != null)
				c.releaseInstance(instance);
		}
		
		// A null finder result is passed on as null, without creating a stub.
		if (o == null)
			inv.setResult(null);
		else
		{
			try
			{
				inv.setResult(createStub(inv, inv.getMOP().createEntityInstanceID(c, o)));
			}
			catch (Exception e)
			{
				if (inv.isRemoteInvocation())
					inv.setSystemException(new RemoteException("Unable to create network stub for finder result", e));
				else
					inv.setSystemException(new EJBException("Unable to create local stub for finder result", e));
				return;
			}
		}
	}
	
}
