/*
 * Wraps a JTA TransactionManager, looked up in doInit, and publishes it to the bean context as the
 * service a through the inner TransactionService. Begin, commit, rollback, suspend, resume and
 * status calls forward straight to that manager. The service also keeps component2resources, which
 * maps each component instance key to the set of b handles created for it. connectionCreated adds
 * a handle to that set, enlistComponentResources and delistComponentResources activate or
 * deactivate each handle of a key against a transaction, and componentDestroyed drops the key's
 * set. doInit must run before any service call, because each one dereferences txManager; doDestroy
 * revokes the service again.
 */
package com.obnefen.eas.c;

import com.obnefen.eas.api.comm.f;
import com.obnefen.eas.api.i.b;
import com.obnefen.eas.api.service.a;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletDestroyException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.util.o;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

/**
 * This is the transaction manager of the component container.
 */

public class ComponentTransactionManager extends AbstractEASKernlet
{
	private static final Category log = Category.getInstance(ComponentTransactionManager.class);


	/**
	 * Set in doInit and null until then; init fails rather than leaving it null.
	 */
	protected TransactionManager txManager;
	/**
	 * Registered under a.class in doInit and revoked with the same instance in doDestroy, so both
	 * calls must refer to this one object.
	 */
	protected TransactionService service;
	protected Map txMap;
	/**
	 * Maps an instance key to a HashSet of b handles. The map's own monitor guards lookups and
	 * changes, and each set is locked on its own monitor whenever it is changed or copied.
	 */
	protected Map component2resources;

	public ComponentTransactionManager()
	{
		super.setRunLevel(4);
		super.setName("J2EE Component Transaction Manager");

		this.txMap = new HashMap();
		this.component2resources = new HashMap();
	}


	protected void doInit() throws KernletInitException
	{
		super.doInit();

		// A null result aborts init with KernletInitException, so the service is never exposed
		// without a manager.
		this.txManager = getTransactionManager();
		if (this.txManager == null)
		{
			this.log.error("doInit(): Unable to lookup javax.transaction.TransactionManager");
			throw new KernletInitException(this, null, "Unable to lookup javax.transaction.TransactionManager");
		}

		BeanContextServices beanContext = (BeanContextServices) getBeanContext();

		// Expose an implementation of a.

		this.service = new TransactionService();

		// addService returns false when it refuses the registration, and that refusal is turned
		// into an init failure.
		if (!beanContext.addService(a.class, this.service))
			throw new KernletInitException(this, null, "Failed to register implementation of ComponentTransactionManager " + " in parent context");
	}


	protected void doDestroy()
		throws KernletDestroyException
	{
		super.doDestroy();

		BeanContextServices beanContext = (BeanContextServices) getBeanContext();

		// Passing true asks the context to revoke the service at once for its current users
		// instead of waiting for them to release it.
		beanContext.revokeService(a.class, this.service, true);
	}


	// ---------- BeanContextServiceProvider methods ----------

	public class TransactionService implements a, BeanContextServiceProvider
	{


	public Iterator getCurrentServiceSelectors(BeanContextServices arg0, Class arg1)
	{
		// No selectors are offered, so callers get an empty iterator.
		return o.EMPTY;
	}


	public Object getService(BeanContextServices br, Object requestor, Class serviceClass, Object serviceSelector)
	{
		// Every requestor gets this same instance whatever class or selector it asks for, so all
		// callers share one resource map and one set of locks.
		return this;
	}


	public void releaseService(BeanContextServices arg0, Object arg1, Object arg2)
	{
		// Nothing to do.
	}


	public void begin()
		throws NotSupportedException, SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("begin");
		}
		ComponentTransactionManager.this.txManager.begin();
	}


	public void begin(int txTimeout)
		throws NotSupportedException, SystemException
	{
		// Locking the shared manager keeps another begin(int) from changing the timeout between
		// this thread's set and begin.
		synchronized (ComponentTransactionManager.this.txManager)
		{
			ComponentTransactionManager.this.txManager.setTransactionTimeout(txTimeout);
			ComponentTransactionManager.this.txManager.begin();
			// Under JTA a timeout of 0 restores the manager's default, so a later plain begin()
			// does not inherit txTimeout.
			ComponentTransactionManager.this.txManager.setTransactionTimeout(0);
		}
	}


	/**
	 * This method is just like begin(int) except it also
	 * enlists any resources  for the current invocation.
	 */
	public void beginUserTransaction(int txTimeout)
		throws NotSupportedException, SystemException
	{
		begin(txTimeout);
		// Read straight after begin, so it returns the transaction this thread has just started.
		Transaction newTransaction = getTransaction();

		// Retrieve and enlist the resources.

		com.obnefen.eas.api.comm.b currentBlock = f.currentInvocationBlock();
		// With no invocation block or no instance key, the transaction stays begun but has no
		// resources enlisted.
		if (currentBlock != null)
		{
			Object instanceKey = currentBlock.getInstanceKey();
			if (instanceKey != null)
				enlistComponentResources(instanceKey, newTransaction);
		}
	}


	public void commit()
		throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("commit");
		}
		ComponentTransactionManager.this.txManager.commit();
	}


	public int getStatus()
		throws SystemException
	{
		return ComponentTransactionManager.this.txManager.getStatus();
	}


	public Transaction getTransaction()
		throws SystemException
	{
		return ComponentTransactionManager.this.txManager.getTransaction();
	}


	public void resume(Transaction tx)
		throws InvalidTransactionException,
			IllegalStateException,
			SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("resume");
		}
		ComponentTransactionManager.this.txManager.resume(tx);
	}


	public void rollback()
		throws IllegalStateException, SecurityException, SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("rollback");
		}
		ComponentTransactionManager.this.txManager.rollback();
	}


	public void setRollbackOnly()
		throws IllegalStateException, SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("setRollbackOnly");
		}
		ComponentTransactionManager.this.txManager.setRollbackOnly();
	}


	public void setTransactionTimeout(int txTimeout)
		throws SystemException
	{
		ComponentTransactionManager.this.txManager.setTransactionTimeout(txTimeout);
	}


	public Transaction suspend()
		throws SystemException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("suspend()");
		}
		return ComponentTransactionManager.this.txManager.suspend();
	}


	public Collection getResourceCollectionCreateIfNone(Object keyObj)
	{
		// The lookup and the insert happen under one lock, so two callers for the same new key get
		// the same set and neither overwrites the other's.
		synchronized (component2resources)
		{
			Collection r = (Collection) component2resources.get(keyObj);
			if (r == null)
			{
				r = new HashSet();
				component2resources.put(keyObj, r);
			}
			return r;
		}
	}


	public Collection getResourceCollection(Object keyObj)
	{
		synchronized (component2resources)
		{
			// Gives null, not an empty set, for a key that has no set; every caller here checks
			// for null.
			return (Collection) component2resources.get(keyObj);
		}
	}


	protected Collection removeResourceCollection(Object keyObj)
	{
		synchronized (component2resources)
		{
			return (Collection) component2resources.remove(keyObj);
		}
	}


	/**
	 * Runs when activate or deactivate on a handle fails. The handle is first taken out of its
	 * key's set, so later enlist and delist passes skip it. It is then deactivated without
	 * suspending, and finally the error is reported to it.
	 */
	protected void handleResourceException(Exception ex, Object keyObj, b resourceHandle, Transaction tx)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug(
				"handleResourceException(): " +
				"ex=<type=" + ex.getClass().getName() + ", msg=" + ex.getMessage() + ">" +
				", instanceKey=" + keyObj +
				", resourceHandle=" + resourceHandle +
				", tx=" + tx);
		}
		Collection resources = getResourceCollection(keyObj);
		if (resources != null)
			synchronized (resources)
			{
				resources.remove(resourceHandle);
			}
		try
		{
			// A failure here is only logged at debug level, so the error report below still runs.
			resourceHandle.deactivate(tx, false);
		}
		catch (Exception delistEx)
		{
			if (ComponentTransactionManager.this.log.isDebugEnabled())
			{
				ComponentTransactionManager.this.log.debug("handleResourceException(): tx.delistResource()  ignoring exception!", delistEx);
			}
		}
		// Report the error to the resource handle, unless the transaction
		// had already been rolled back.

		if (ex instanceof IllegalStateException)
			try
			{
				resourceHandle.resourceManagerError(ex);
			}
			catch (Exception e)
			{
				// Ignored.
			}
		else if (ex instanceof RollbackException)
		{
			// Ignore exception here: the transaction has already been rolled back
			// and the resource has already been removed.
		}
		else
			try
			{
				// Any exception other than RollbackException reaches the handle, here or in the
				// IllegalStateException branch; failures of the report itself are swallowed.
				resourceHandle.resourceManagerError(ex);
			}
			catch (Exception e)
			{
				// Ignored.
			}
	}


	public void enlistComponentResources(Object keyObj, Transaction tx)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug(
				"enlistComponentResources(): " +
				"instanceKey=" + keyObj +
				", tx=" + tx);
		}
		// A null transaction makes the call do nothing, so a call made outside any transaction is
		// harmless.
		if (tx == null)
			return;

		Collection resources = getResourceCollection(keyObj);
		if (resources != null)
		{
			b[] resourceArray = null;

			synchronized (resources)
			{
				// The set is copied under its lock and the handles are then called outside it.
				// handleResourceException can then remove entries from the set without disturbing
				// this loop.
				resourceArray = new b[resources.size()];
				resources.toArray(resourceArray);
			}

			for (int i = 0; i < resourceArray.length; i++)
			{
				b resourceHandle = resourceArray[i];

				try
				{
					// Each handle is tried separately: a failure removes only that handle, and the
					// loop carries on with the rest.
					resourceHandle.activate(tx);
				}
				catch (Exception txException)
				{
					// Handle exceptions from the transaction manager.

					handleResourceException(txException, keyObj, resourceHandle, tx);
				}
			}
		}
	}


	public void delistComponentResources(Object keyObj, Transaction tx, boolean suspend)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug(
				"delistComponentResources(): " +
				"instanceKey=" + keyObj +
				", tx=" + tx +
				", suspend=" + suspend);
		}
		if (tx == null)
			return;

		Collection resources = getResourceCollection(keyObj);
		// Returns early when there is no transaction, no set, or an empty set.
		if ((resources == null) || (resources.size() == 0))
			return;

		b[] resourceArray = null;

		synchronized (resources)
		{
			resourceArray = new b[resources.size()];
			resources.toArray(resourceArray);
		}

		for (int i = 0; i < resourceArray.length; i++)
		{
			b resourceHandle = resourceArray[i];
			try
			{
				// suspend is passed to each handle unchanged, whereas handleResourceException
				// always passes false.
				resourceHandle.deactivate(tx, suspend);
			}
			catch (Exception txException)
			{
				handleResourceException(txException, keyObj, resourceHandle, tx);
			}
		}
	}


	public void componentDestroyed(Object keyObj)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("componentDestroyed(), instanceKey=" + keyObj);
		}
		// Remove the collection of resources, ..
		//

		Collection resources = removeResourceCollection(keyObj);
		// The set is removed before any handle is notified, so a concurrent enlist or delist for
		// this key finds no set and does nothing.
		if ((resources == null) || (resources.size() == 0))
			return;

		// and tell all the resources that the component is being destroyed.
		//

		for (Iterator it = resources.iterator(); it.hasNext();)
		{
			b resourceHandle = (b) it.next();
			try
			{
				// Only ResourceException is caught here, so a handle failing with that exception
				// does not stop the later handles from being told.
				resourceHandle.componentDestroyed();
			}
			catch (ResourceException resEx)
			{
				// Nothing we can do, just continue the loop
			}
		}
	}


	public UserTransaction getUserTransaction()
	{
		// Each call makes a new ComponentUserTransaction with its own timeout starting at 0, and
		// every one of them is backed by this service.
		return new ComponentUserTransaction(this);
	}


	public void unregisterResourceHandle(b resourceHandle)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("unregisterResourceHandle(), resourceHandle=" + resourceHandle);
		}
		// The handle's own instance key selects the set; if that key has no set, nothing happens.
		Collection collection = getResourceCollection(resourceHandle.getInstanceKey());
		if (collection != null)
			synchronized (collection)
			{
				collection.remove(resourceHandle);
			}
	}


	public void localTransactionCommitted(ConnectionEvent ce)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("localTransactionCommitted(): ");
		}
	}


	public void localTransactionRolledback(ConnectionEvent ce)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("localTransactionRolledback(): ");
		}
	}


	public void localTransactionStarted(ConnectionEvent ce)
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("localTransactionStarted(): ");
		}
	}


	public void connectionCreated(b resourceHandle)
		throws ResourceException
	{
		if (ComponentTransactionManager.this.log.isDebugEnabled())
		{
			ComponentTransactionManager.this.log.debug("connectionCreated(): resourceHandle=" + resourceHandle);
		}

		// Register the new connection with the manager, provided the
		// current transaction can be obtained.

		try
		{
			// The returned transaction is not used. The call only checks that the manager can
			// report one, and if it throws, the error is logged and the handle is not registered.
			ComponentTransactionManager.this.txManager.getTransaction();
		}
		catch (Exception txEx)
		{
			ComponentTransactionManager.this.log.error("connectionCreated(): Unable to get current tx", txEx);
			return;
		}
		// Creates the set for the key on first use, so the first connection of a component starts
		// its set.
		Collection collection = getResourceCollectionCreateIfNone(resourceHandle.getInstanceKey());
		if (collection != null)
			synchronized (collection)
			{
				collection.add(resourceHandle);
			}
	}
	} // ## inner class TransactionService

}
