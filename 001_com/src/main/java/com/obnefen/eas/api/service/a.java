package com.obnefen.eas.api.service;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

public interface a {

	public void begin();

	public void beginUserTransaction(int txTimeout);

	public void commit();

	public void componentDestroyed(Object keyObj);

	public void delistComponentResources(Object keyObj, Transaction tx, boolean suspend);

	public void enlistComponentResources(Object keyObj, Transaction tx);

	public int getStatus();

	public Transaction getTransaction();

	public UserTransaction getUserTransaction();

	public void resume(Transaction tx);

	public void rollback();

	public void setRollbackOnly();

	public Transaction suspend();
}
