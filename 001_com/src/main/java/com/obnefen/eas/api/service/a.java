/*
 * Declares the component transaction service. It combines the JTA transaction-manager operations
 * (begin, commit, rollback, suspend, resume, status, setRollbackOnly) with resource enlistment
 * keyed by a component object. The resources a component holds are enlisted in, and delisted from,
 * a given Transaction under that key. componentDestroyed takes the same key.
 */
package com.obnefen.eas.api.service;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

/**
 * The transaction service of the components: user transactions and the
 * enlistment of the resources a component holds.
 */
public interface a {

	public void begin() throws NotSupportedException, SystemException;

	/**
	 * Like begin, but it also takes a timeout for the user transaction being started.
	 */
	public void beginUserTransaction(int txTimeout) throws NotSupportedException, SystemException;

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException;

	public void componentDestroyed(Object keyObj);

	public void delistComponentResources(Object keyObj, Transaction tx, boolean suspend);

	public void enlistComponentResources(Object keyObj, Transaction tx);

	public int getStatus() throws SystemException;

	public Transaction getTransaction() throws SystemException;

	public UserTransaction getUserTransaction();

	public void resume(Transaction tx) throws InvalidTransactionException, IllegalStateException, SystemException;

	public void rollback() throws IllegalStateException, SecurityException, SystemException;

	public void setRollbackOnly() throws IllegalStateException, SystemException;

	/**
	 * Returns the transaction detached from the current thread; resume takes such a transaction
	 * back.
	 */
	public Transaction suspend() throws SystemException;
}
