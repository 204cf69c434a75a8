/*
 * Implements SessionContext and MessageDrivenContext once for a whole container and keeps no
 * per-bean state: every method finds the calling bean through the invocation block that getIB
 * reads from the current thread. The MOP in c installs that block before bean code runs, both in
 * its client-call path and in invokeCallback, and shares one instance of this class among its
 * session and message-driven beans. Each method checks the block's operation, component kind or
 * transaction attribute, throws IllegalStateException when the call is not allowed there, and
 * otherwise delegates to the block, its transaction or the MOP.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

import org.apache.log4j.Category;

/**
 * The context shared by all session and message-driven bean instances of a container. Every call
 * answers for the invocation running on the current thread.
 */
public class a_2 implements SessionContext, MessageDrivenContext
{
	private static final Category log = Category.getInstance(a_2.class.getName());

	final MOP mop;
	/**
	 * Built once in the constructor from the MOP's timer service and container name, and handed to
	 * every bean that is allowed to use timers.
	 */
	final j timerService;

	public a_2(MOP mop)
	{
		this.mop = mop;
		this.timerService = new j(mop.getEjbTimerService(), mop.getContainerName());
	}

	/**
	 * The server's management service, for beans that manage the server.
	 */
	public J2EEManagementService getJ2EEManagementService()
	{
		return mop.getJ2EEManagementService();
	}

	// invocation block bound to the current thread
	protected c getIB()
	{
		// The holder is set by the container while a call or callback runs on this thread; outside
		// one it is null, and every context method that goes through here fails with
		// IllegalStateException.
		c ib = (c) c.currentEjbInvocationBlock.get();

		if (ib == null)
			throw new IllegalStateException("No EJB invocation on the current thread");
		return ib;
	}

	public EJBHome getEJBHome()
	{
		return getIB().getEjbComponent().getEjbHomeObject();
	}

	public EJBLocalHome getEJBLocalHome()
	{
		EJBLocalHome h = getIB().getEjbComponent().getEjbLocalHomeObject();

		// A null local home means the component has no local client view; getEJBHome makes no such
		// check and returns whatever the component holds.
		if (h != null)
			return h;
		throw new IllegalStateException("getEJBLocalHome() not allowed on beans without local client view");
	}

	public Properties getEnvironment()
	{
		// A new, empty Properties object on every call.
		return new Properties();
	}

	public Identity getCallerIdentity()
	{
		return null;
	}

	public Principal getCallerPrincipal()
	{
		c ib = getIB();

		// Refused while the running operation is the set-context method, as are the other caller
		// and object queries below.
		if (ib.getEjbOperation().isEJBContextOperation())
			throw new IllegalStateException("getCallerPrincipal() not allowed from the set-context method");
		return ib.getCallerPrincipal();
	}

	public boolean isCallerInRole(Identity role)
	{
		return isCallerInRole(role.getName());
	}

	public boolean isCallerInRole(String role)
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
			throw new IllegalStateException("isCallerInRole() not allowed from the set-context method");
		return ib.isCallerInRole(role);
	}

	/**
	 * Only beans that manage their own transactions get a UserTransaction.
	 */
	public UserTransaction getUserTransaction()
		throws IllegalStateException
	{
		MOPEjbComponent component = getIB().getEjbComponent();

		// Only session components are checked, so a message-driven component gets the
		// UserTransaction whatever its transaction type is.
		if (component.isSessionComponent()
			&& ((EjbSessionComponent) component).getTransactionType() != EjbSessionComponent.TX_TYPE_BEAN)
			throw new IllegalStateException("getUserTransaction() not allowed for beans with container-managed transactions");
		return mop.getUserTransaction();
	}

	public void setRollbackOnly()
		throws IllegalStateException
	{
		Transaction tx = transactionOfCaller("setRollbackOnly()");

		try
		{
			tx.setRollbackOnly();
		}
		catch (IllegalStateException e)
		{
			// An IllegalStateException from the transaction passes through unchanged; any other
			// failure becomes one that carries only its message text.
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Unable to mark transaction as RollbackOnly: " + e.getMessage());
		}
	}

	public boolean getRollbackOnly()
		throws IllegalStateException
	{
		Transaction tx = transactionOfCaller("getRollbackOnly()");

		try
		{
			// True only for STATUS_MARKED_ROLLBACK; an active or an already rolled-back
			// transaction gives false.
			return tx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled()) log.debug("getRollbackOnly() - failed to get tx state", e);
			throw new IllegalStateException("Unable to read TX-state: " + e.getMessage());
		}
	}

	/**
	 * The transaction of the current call. Operations that may run without one, and calls that have
	 * none, are refused.
	 */
	private Transaction transactionOfCaller(String method)
	{
		c ib = getIB();
		String txAttribute = ib.getEjbOperation().getTransactionAttribute();

		if (ib.getEjbOperation().isEJBContextOperation())
			throw new IllegalStateException(method + " not allowed from the set-context method");
		// Attributes are compared by identity with the EjbOperation constants; Supports,
		// NotSupported and Never are refused even when a transaction happens to be present, so
		// setRollbackOnly and getRollbackOnly behave alike for them.
		if (txAttribute == EjbOperation.TX_ATTR_SUPPORTS || txAttribute == EjbOperation.TX_ATTR_NOT_SUPPORTED
				|| txAttribute == EjbOperation.TX_ATTR_NEVER)
			throw new IllegalStateException(method + " not allowed from methods with tx-attr = " + txAttribute);

		Transaction tx = ib.getTransaction();

		// Any other attribute whose call still runs without a transaction is refused here.
		if (tx == null)
			throw new IllegalStateException("No transaction associated with current thread!");
		return tx;
	}

	public TimerService getTimerService()
		throws IllegalStateException
	{
		MOPEjbComponent component = getIB().getEjbComponent();

		// Stateful session beans cannot be timed objects.
		if (component.isSessionComponent()
			&& ((EjbSessionComponent) component).getSessionType() == EjbSessionComponent.SESSION_TYPE_STATEFUL)
			throw new IllegalStateException("getTimerService() not allowed for stateful session beans");
		// Every bean that passes the check gets the same shared timer service object.
		return timerService;
	}

	public Object lookup(String name)
	{
		MOPEjbComponent component = getIB().getEjbComponent();

		try
		{
			return component.getJavaCompContext().lookup(name);
		}
		catch (NamingException e)
		{
			// A naming failure becomes IllegalArgumentException naming the entry and the
			// component.
			throw new IllegalArgumentException("No entry " + name + " in the environment of " + component.getName() + ": " + e.getMessage());
		}
	}

	public EJBObject getEJBObject()
		throws IllegalStateException
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
			throw new IllegalStateException("getEJBObject() not allowed from setSessionContext()");
		try
		{
			// The stub comes from the MOP for the call's id and the component's remote interface;
			// any failure becomes IllegalStateException.
			return (EJBObject) mop.createStub(ib.getEjbID(), ib.getEjbComponent().getRemoteInterfaceClass());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Unable to create EJBObject for " + ib.getEjbComponent().getName() + ": " + ex.getMessage());
		}
	}

	public EJBLocalObject getEJBLocalObject()
		throws IllegalStateException
	{
		c ib = getIB();

		if (ib.getEjbOperation().isEJBContextOperation())
			throw new IllegalStateException("getEJBLocalObject() not allowed from setSessionContext()");
		try
		{
			// Unlike getEJBObject, the local stub is bound to the current call's transaction,
			// which may be null.
			return (EJBLocalObject) mop.createLocalStub(ib.getEjbID(), ib.getEjbComponent().getLocalInterfaceClass(), ib.getTransaction());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Unable to create EJBLocalObject for " + ib.getEjbComponent().getName() + ": " + ex.getMessage());
		}
	}

	/**
	 * Only beans invoked as web service endpoints have a message context, and those calls do not
	 * come through this container's invocation path.
	 */
	public MessageContext getMessageContext()
		throws IllegalStateException
	{
		// Always throws; the two EJB 3.0 methods below always throw as well.
		throw new IllegalStateException("getMessageContext() is only allowed in web service endpoint invocations");
	}

	public Object getBusinessObject(Class businessInterface)
		throws IllegalStateException
	{
		throw new IllegalStateException("No EJB 3.0 business interface " + businessInterface + " on " + getIB().getEjbComponent().getName());
	}

	public Class getInvokedBusinessInterface()
		throws IllegalStateException
	{
		throw new IllegalStateException("Not invoked through an EJB 3.0 business interface");
	}
}
