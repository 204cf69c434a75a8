/*
 * Implements javax.ejb.EntityContext for entity bean instances, answering each call from the
 * per-call state returned by getIB() rather than from fields of its own. Most methods first check
 * the current MetaOperation (set/unsetEntityContext, ejbCreate before post-create, finders, home
 * business methods, ejbActivate/ejbPassivate, or the transaction attribute) and throw
 * IllegalStateException when the call is not allowed there. Calls that pass are handed on to the
 * component, to the MOP for stub creation, or to a JTA Transaction. The MOP passed in at
 * construction and the timer service built from it are the only state kept across calls.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.ejb.TimerService;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;

public class EntityContextImpl implements EntityContext
{
	private static final Category	log	= Category.getInstance(EntityContextImpl.class.getName());

	/**
	 * Compared with the current operation's selector by getCallerPrincipal, isCallerInRole and the
	 * two rollback methods, so that calls made during activation or passivation are refused.
	 */
	static final String				SEL_EJB_ACTIVATE	= "ejbActivate()";

	static final String				SEL_EJB_PASSIVATE	= "ejbPassivate()";

	static final String				SEL_EJB_LOAD		= "ejbLoad()";

	static final String				SEL_EJB_STORE		= "ejbStore()";

	/**
	 * Supplies the timer service and container name at construction, and the component transaction
	 * manager used by getRollbackOnly.
	 */
	MOP								mop;

	/**
	 * Built once in the constructor; every getTimerService() call that passes its checks returns
	 * this same object.
	 */
	j						timerService;

	public EntityContextImpl(MOP aMop)
	{
		mop = aMop;

		// aMop must be non-null, since its EJB timer service and container name are read here
		// before any invocation takes place.
		j timerSvc = new j(mop.getEjbTimerService(), mop.getContainerName());
		timerService = timerSvc;
	}

	// invocation block bound to the current thread
	protected c getIB()
	{
		// All per-call information used by the methods below comes from this value.
		return (c) c.currentEjbInvocationBlock.get();
	}

	// ---- Following methods are defined in javax.ejb.EntityContext ----

	public EJBHome getEJBHome()
	{
		c ib = getIB();
		// No state or null check is made here, unlike getEJBLocalHome; the component's remote home
		// is returned as it is.
		return ib.getEjbComponent().getEjbHomeObject();
	}

	public EJBLocalHome getEJBLocalHome()
	{
		EJBLocalHome h = getIB().getEjbComponent().getEjbLocalHomeObject();
		// A null local home means the bean has no local client view, and that case is refused
		// instead of being returned.
		if (h != null)
			return h;
		throw new IllegalStateException("EntityContext.getEJBLocalHome() not allowed on entity beans without local client view");
	}

	public Properties getEnvironment()
	{
		// A new, empty Properties object is built on every call; nothing from the component's
		// environment is copied into it.
		return new Properties();
	}

	public Object getPrimaryKey()
	{
		c ib = getIB();
		MetaOperation op = ib.getEjbOperation();

		// Checks run in this order: home business method, set/unsetEntityContext, ejbCreate,
		// finder. The first match throws. An ejbPostCreate call gets past all four, while a finder
		// call is rejected only by the last one.
		if (op.isHomeOperation() && op.isBusinessOperation())
		{
			throw new IllegalStateException("EntityContext.getPrimaryKey() not allowed from home business operation");
		}

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.getPrimaryKey() not allowed from the setEntityContext() or the unsetEntityContext() methods");
		}

		if (ib.getEjbOperation().isCreateOperation())
		{
			// isInPostCreateMethod separates the two phases of a create operation, and only the
			// post-create phase gets through to read the key.
			boolean isPost = ib.isInPostCreateMethod();
			if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getPrimaryKey() is create operation, post=" + isPost);
			if (!isPost)
			{
				throw new IllegalStateException("Access to EntityContext.getPrimaryKey() not allowed from ejbCreate method");
			}
		}

		if (ib.getEjbOperation().isFindOperation())
			throw new IllegalStateException("Access to EntityContext.getPrimaryKey() not allowed from ejbFind method");

		// The key is read from the bean ID held for the current invocation, not from the bean
		// instance.
		return ib.getEjbID().getPrimaryKey();
	}

	public EJBObject getEJBObject()
	{
		c ib = getIB();
		MOPEjbComponent ec = ib.getEjbComponent();
		MetaOperation op = ib.getEjbOperation();

		if (op.isHomeOperation() && op.isBusinessOperation())
		{
			throw new IllegalStateException("EntityContext.getEJBObject() not allowed from home business operation");
		}

		// This check runs before the context and create checks, so a bean without a remote home
		// gets this message even inside setEntityContext().
		if (ec.getEjbHomeObject() == null)
			throw new IllegalStateException("EntityContext.getEJBObject() not allowed from entity beans without remote client view");

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.getEJBObject() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		if (ib.getEjbOperation().isCreateOperation() && !ib.isInPostCreateMethod())
		{
			throw new IllegalStateException("Access to EntityContext.getEJBObject() not allowed from ejbCreate method");
		}

		if (ib.getEjbOperation().isFindOperation())
		{
			throw new IllegalStateException("Access to EntityContext.getEJBObject() not allowed from ejbFind method");
		}

		try
		{
			// The MOP builds the stub from the bean ID and the remote interface. Any exception,
			// checked or unchecked, is turned into an IllegalStateException that keeps only the
			// original message.
			return (EJBObject) ib.getMOP().createStub(ib.getEjbID(), ib.getEjbComponent().getRemoteInterfaceClass());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Unable to create EJBObject for " + ib.getEjbComponent().getName()
					+ "; remote-interface=" + ib.getEjbComponent().getRemoteInterfaceClass() + " : " + ex.getMessage());
		}
	}

	public EJBLocalObject getEJBLocalObject()
	{
		c ib = getIB();
		MOPEjbComponent ec = ib.getEjbComponent();
		MetaOperation op = ib.getEjbOperation();

		if (op.isHomeOperation() && op.isBusinessOperation())
		{
			throw new IllegalStateException("EntityContext.getEJBLocalObject() not allowed from home business operation");
		}

		if (ec.getEjbLocalHomeObject() == null)
			throw new IllegalStateException("EntityContext.getEJBLocalObject() not allowed from entity beans without local client view");

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.getEJBLocalObject() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		if (ib.getEjbOperation().isCreateOperation() && !ib.isInPostCreateMethod())
		{
			throw new IllegalStateException("Access to EntityContext.getEJBLocalObject() not allowed from ejbCreate method");
		}

		if (ib.getEjbOperation().isFindOperation())
		{
			throw new IllegalStateException("Access to EntityContext.getEJBLocalObject() not allowed from ejbFind method");
		}

		try
		{
			// Unlike the remote stub, the local stub is also given the invocation's current
			// transaction.
			return (EJBLocalObject) ib.getMOP().createLocalStub(ib.getEjbID(), ib.getEjbComponent().getLocalInterfaceClass(), ib.getTransaction());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Unable to create EJBLocalObject for " + ib.getEjbComponent().getName()
					+ "; local-interface=" + ib.getEjbComponent().getLocalInterfaceClass() + " : " + ex.getMessage());
		}
	}

	public Identity getCallerIdentity()
	{
		// Returns null on every call, without consulting the invocation.
		return null;
	}

	public Principal getCallerPrincipal()
	{
		c ib = getIB();

		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getCallerPrincipal() : calling method="
				+ ib.getEjbOperation().getSelector());

		// The try block only logs the type of any rejected call at debug level and then rethrows
		// the same exception unchanged.
		try
		{
			if (ib.getEjbOperation().isEJBContextOperation())
			{
				throw new IllegalStateException("EntityContext.getCallerPrincipal() not allowed from the setEntityContext() or the unsetEntityContext methods");
			}

			String selectorName = ib.getEjbOperation().getSelector();
			// Refused when the current operation's selector is one of the two activation
			// constants.
			if (selectorName == EntityContextImpl.SEL_EJB_ACTIVATE || selectorName == EntityContextImpl.SEL_EJB_PASSIVATE)
			{
				throw new IllegalStateException("EntityContext.getCallerPrincipal() access is not allowed from ejbActivate() or ejbPassivate()");
			}

			return ib.getCallerPrincipal();
		}
		catch (RuntimeException e)
		{
			if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getCallerPrincipal() : e="
					+ e.getClass().getName(), e);
			throw e;
		}
	}

	public boolean isCallerInRole(Identity role)
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.isCallerInRole() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		String selectorName = ib.getEjbOperation().getSelector();
		if (selectorName == EntityContextImpl.SEL_EJB_ACTIVATE || selectorName == EntityContextImpl.SEL_EJB_PASSIVATE)
		{
			throw new IllegalStateException("EntityContext.isCallerInRole() access is not allowed from ejbActivate() or ejbPassivate()");
		}

		// Delegates by role name, after the same checks as isCallerInRole(String).
		boolean ret = ib.isCallerInRole(role.getName());
		return ret;
	}

	public boolean isCallerInRole(String role)
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.isCallerInRole() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		String selectorName = ib.getEjbOperation().getSelector();
		if (selectorName == EntityContextImpl.SEL_EJB_ACTIVATE || selectorName == EntityContextImpl.SEL_EJB_PASSIVATE)
		{
			throw new IllegalStateException("EntityContext.isCallerInRole() access is not allowed from ejbActivate() or ejbPassivate()");
		}

		boolean ret = ib.isCallerInRole(role);
		return ret;
	}

	public UserTransaction getUserTransaction()
		throws IllegalStateException
	{
		// This context never hands out a UserTransaction; every call throws, whatever the state.
		throw new IllegalStateException("Not allowed to invoke EntityContext.getUserTransaction in this state!");
	}

	public void setRollbackOnly()
		throws IllegalStateException
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.setRollbackOnly() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		String selectorName = ib.getEjbOperation().getSelector();
		if (selectorName == EntityContextImpl.SEL_EJB_ACTIVATE || selectorName == EntityContextImpl.SEL_EJB_PASSIVATE)
		{
			throw new IllegalStateException("EntityContext.setRollbackOnly access is not allowed from ejbActivate() or ejbPassivate()");
		}

		MetaOperation op = ib.getEjbOperation();
		String txAttribute = op.getTransactionAttribute();
		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("setRollbackOnly ; op=" + op.getSelector() + ", txAttribute="
				+ txAttribute);
		// Operations declared Supports, NotSupported or Never are refused here, before the
		// transaction is fetched.
		if (txAttribute == EjbOperation.TX_ATTR_SUPPORTS || txAttribute == EjbOperation.TX_ATTR_NOT_SUPPORTED
				|| txAttribute == EjbOperation.TX_ATTR_NEVER)
		{
			throw new IllegalStateException("EntityContext.setRollbackOnly() access is not allowed from  methods with tx-attr = "
					+ txAttribute);
		}

		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("EntityContext.setRollbackOnly ; getting and marking current tx as rollback only");

		Transaction tx = ib.getTransaction();
		if (tx != null)
		{
			// An IllegalStateException from the transaction is rethrown as it is. Any other
			// exception, such as a JTA SystemException, is wrapped together with its message.
			try
			{
				tx.setRollbackOnly();
			}
			catch (IllegalStateException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Unable to mark transaction as RollbackOnly: " + e.getMessage());
			}
		}
		else
		{
			// An operation whose attribute passed the check above but runs without a transaction
			// still fails here.
			throw new IllegalStateException("No transaction associated with current thread!");
		}
	}

	public boolean getRollbackOnly()
		throws IllegalStateException
	{
		c ib = getIB();
		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getRollbackOnly called from <ejb-name"
				+ ib.getEjbComponent().getName() + ", impl-class="
				+ ib.getEjbComponent().getImplementationClass().getName() + ", method=" + ib.getEjbOperation().getSelector());

		if (ib.getEjbOperation().isEJBContextOperation())
		{
			throw new IllegalStateException("EntityContext.getRollbackOnly() not allowed from the setEntityContext() or the unsetEntityContext methods");
		}

		String selectorName = ib.getEjbOperation().getSelector();
		if (selectorName == EntityContextImpl.SEL_EJB_ACTIVATE || selectorName == EntityContextImpl.SEL_EJB_PASSIVATE)
		{
			throw new IllegalStateException("EntityContext.getRollbackOnly() access is not allowed from ejbActivate() or ejbPassivate()");
		}

		String txAttribute = ib.getEjbOperation().getTransactionAttribute();
		if (txAttribute == EjbOperation.TX_ATTR_SUPPORTS || txAttribute == EjbOperation.TX_ATTR_NOT_SUPPORTED
				|| txAttribute == EjbOperation.TX_ATTR_NEVER)
		{
			throw new IllegalStateException("EntityContext.getRollbackOnly() access is not allowed from  methods with tx-attr = "
					+ txAttribute);
		}

		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getRollbackOnly() - getting tx");

		Transaction tx = null;
		try
		{
			// The transaction comes from the MOP's component transaction manager, whereas
			// setRollbackOnly takes it from the invocation.
			tx = mop.getComponentTransactionManager().getTransaction();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Unable to get tx: " + e.getMessage());
		}
		if (tx != null)
		{
			if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getRollbackOnly() - tx != null");
			try
			{
				int status = tx.getStatus();
				// Returns true only for STATUS_MARKED_ROLLBACK. Every other status, for example
				// STATUS_ACTIVE, gives false.
				return (status == Status.STATUS_MARKED_ROLLBACK ? true : false);
			}
			catch (Exception e)
			{
				if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getRollbackOnly() - failed to get tx state", e);
				throw new IllegalStateException("Unable to read TX-state: exception-type=" + e.getClass().getName()
						+ ", msg=" + e.getMessage());
			}
		}
		else
		{
			// The attribute and tx strategy are logged so a debug trace shows which operation ran
			// without a transaction.
			if (EntityContextImpl.log.isDebugEnabled())
			{
				EntityContextImpl.log.debug(">>");
				EntityContextImpl.log.debug(">>txAttr=" + ib.getEjbOperation().getTransactionAttribute());
				EntityContextImpl.log.debug(">>txStrategy=" + ib.getEjbOperation().getTxStrategy());
			}

			throw new IllegalStateException("No transaction associated with current thread!");
		}
	}

	public TimerService getTimerService()
		throws IllegalStateException
	{
		if (EntityContextImpl.log.isDebugEnabled()) EntityContextImpl.log.debug("getTimerService()");
		c ib = getIB();
		MetaOperation op = ib.getEjbOperation();
		ib.getEjbComponent();

		// Only set/unsetEntityContext and finders are refused. Create, home and activation
		// callbacks may all obtain the timer service.
		if (op.isEJBContextOperation() || op.isFindOperation())
			throw new IllegalStateException("EntityContext.getTimerService() not allowed in this state");

		return timerService;
	}

	/**
	 * Looks the name up in the component's java:comp environment.
	 */
	public Object lookup(String name)
	{
		// The naming context is taken from the component of the current invocation, so the same
		// name can resolve differently for different beans sharing this code path.
		MOPEjbComponent ec = getIB().getEjbComponent();
		try
		{
			return ec.getJavaCompContext().lookup(name);
		}
		catch (javax.naming.NamingException e)
		{
			// Any NamingException, including one for a missing name, becomes an
			// IllegalArgumentException naming the entry and the component.
			throw new IllegalArgumentException("No entry " + name + " in the environment of " + ec.getName() + ": " + e.getMessage());
		}
	}
}
