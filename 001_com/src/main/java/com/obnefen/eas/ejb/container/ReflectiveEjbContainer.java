/*
 * Runs as a kernlet inside a system container. EJB jars are added to it first; doInit gets the
 * component transaction manager from the bean context and builds the meta-object protocol over the
 * jar list, doStart installs the components through it, and doStop uninstalls them. After every
 * stop a fresh protocol object over the same jars replaces the old one, so a later start installs
 * again. Calls that arrive through other protocols reach the components through getSelector,
 * createInvocationBlock and requiresTransaction, which all pass to that same protocol object.
 */
package com.obnefen.eas.ejb.container;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.container.EjbContainer;
import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.ejb.a.c;
import com.obnefen.eas.ejb.metamodel.EjbMetaModelFactory;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServices;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * The EJB container of a system container. It collects the EJB jars assigned to it, installs their
 * components when it starts and removes them when it stops; the calls on the components are run by
 * its meta-object protocol.
 */
public class ReflectiveEjbContainer extends AbstractEASKernlet implements EjbContainer, bFactory
{
	private static final Category log = Category.getInstance(ReflectiveEjbContainer.class.getName());

	protected String containerName;

	protected ArrayList ejbJars = new ArrayList();

	protected c mop;

	protected com.obnefen.eas.api.service.a componentTransactionManager;

	{
		// Set in an instance initializer, so every constructor gets this run level and name.
		setRunLevel(9);
		setName("Reflective EJB Container");
	}

	public void setContainerName(String containerName)
	{
		this.containerName = containerName;
	}

	public String getContainerName()
	{
		return containerName;
	}

	public SystemContainer getSystemContainer()
	{
		// Assumes the bean context is a system container; any other context makes this cast throw
		// ClassCastException.
		return (SystemContainer) getBeanContext();
	}

	/**
	 * The loader of the server classes the deployed components are set up with.
	 */
	public ClassLoader getClassLoader()
	{
		return getSystemContainer().getClass().getClassLoader();
	}

	public void addEjbJar(EjbJar ejbJar)
	{
		ejbJars.add(ejbJar);
	}

	/**
	 * EJB jars are read into the run-time metamodel classes of this container.
	 */
	public MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(MetaModelFactory mmf)
	{
		return new EjbMetaModelFactory(mmf);
	}

	protected void doInit() throws KernletInitException
	{
		try
		{
			// This container is passed as the child, the requestor and the revoke listener; any
			// exception from the lookup aborts init as a KernletInitException.
			componentTransactionManager = (com.obnefen.eas.api.service.a) ((BeanContextServices) getBeanContext()).getService(this,
					this, com.obnefen.eas.api.service.a.class, null, this);
		}
		catch (Exception e)
		{
			throw new KernletInitException(this, e, "Unable to lookup ComponentTransactionManager: " + e.getMessage());
		}
		// Created only after the lookup succeeds; until init has run, mop is null and the
		// invocation entry points below cannot be used.
		mop = new c(this, ejbJars);
	}

	protected void doStart() throws KernletStartException
	{
		// The base start runs first, so its steps are done before any component is installed.
		super.doStart();
		try
		{
			mop.install();
		}
		catch (Exception e)
		{
			log.error("Failed to start EJB container " + containerName, e);
			throw new KernletStartException(this, e, "Failed to start EJB container: " + e.getMessage());
		}
	}

	protected void doStop() throws KernletStopException
	{
		try
		{
			mop.uninstall();
		}
		catch (Exception e)
		{
			log.error("Failed to stop EJB container " + containerName, e);
			throw new KernletStopException(this, e, "Failed to stop EJB container: " + e.getMessage());
		}
		finally
		{
			// Replaced in finally, so the next start gets a fresh protocol object over the same
			// jar list even when uninstall failed.
			mop = new c(this, ejbJars);
		}
	}

	public com.obnefen.eas.api.service.a getComponentTransactionManager()
	{
		return componentTransactionManager;
	}

	public NamingService getNamingService()
	{
		return super.getNamingService();
	}

	public J2EEManagementService getJ2EEManagementService()
	{
		return super.getJ2EEManagementService();
	}

	public com.obnefen.eas.api.service.f getEjbTimerService()
	{
		return super.getEjbTimerService();
	}

	public ServerBus getServerBus()
	{
		return super.getServerBus();
	}

	// Invocations that come in through other protocols (web service endpoints) are run through the
	// MOP like RMI calls.

	public Object getSelector(Class interfaceClass, Method method)
	{
		// The selector is the interned selector string of the method, so equal selectors share one
		// instance; the interface class is not used, and createInvocationBlock casts the selector
		// back to String.
		return com.obnefen.util.d.createMethodSelector(method).intern();
	}

	public com.obnefen.eas.api.comm.b createInvocationBlock(com.obnefen.eas.api.comm.d requestID, Object selector)
	{
		return mop.createInvocationBlock(requestID, (String) selector);
	}

	public boolean requiresTransaction(com.obnefen.eas.api.comm.d requestID, Object selector) throws NoSuchMethodException
	{
		return mop.requiresTransaction(requestID, selector);
	}

	/**
	 * Returns the request id unchanged; nothing is done here before an invocation.
	 */
	public com.obnefen.eas.api.comm.d preinvoke(com.obnefen.eas.api.comm.d requestID)
	{
		return requestID;
	}
}
