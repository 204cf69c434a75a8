/*
 * Implements UserTransaction for components by passing each call on to the service a, which
 * TransactionService.getUserTransaction supplies. The only local state is the timeout. It is kept
 * here and handed to beginUserTransaction on every begin, rather than sent to the service when it
 * is set.
 */
package com.obnefen.eas.c;

import com.obnefen.eas.api.service.a;

import java.io.Serializable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class ComponentUserTransaction implements UserTransaction, Serializable
{
	private a txManager;

	/** The transaction timeout. */
	private transient int txTimeout = 0;

	// ---------- Constructors -------------------------------------------------

	/**
	 * Construct an new instance.
	 *
	 * @param txManager the component transaction manager service.
	 */
	public ComponentUserTransaction( final a txManager )
	{
		this.txManager = txManager;
	}

	// ---------- Interface UserTransaction ------------------------------------

	public void begin() throws NotSupportedException, SystemException
	{
		// Goes through beginUserTransaction rather than begin, so the current component's
		// resources are enlisted too; a txTimeout of 0 leaves the manager's default timeout in
		// place.
		this.txManager.beginUserTransaction( this.txTimeout );
	}

	public void commit()
			throws
			RollbackException, HeuristicMixedException,
			       HeuristicRollbackException, SecurityException,
			       IllegalStateException, SystemException
	{
		this.txManager.commit();
	}

	public void rollback()
			throws
			IllegalStateException, SecurityException,
			       SystemException
	{
		this.txManager.rollback();
	}

	public void setRollbackOnly()
			throws
			IllegalStateException, SystemException
	{
		this.txManager.setRollbackOnly();
	}

	public int getStatus()
			throws SystemException
	{
		return this.txManager.getStatus();
	}

	public void setTransactionTimeout( final int timeout )
			throws SystemException
	{
		// Negative values are stored as 0, so for example -5 gives the default timeout at the next
		// begin. The field is transient, so a deserialized copy also starts again at 0.
		if (timeout < 0)
		{
			this.txTimeout = 0;
		}
		else
		{
			this.txTimeout = timeout;
		}
	}

}
