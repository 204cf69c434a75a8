package com.obnefen.eas.api.service;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

public interface a {

	public void begin();

	public void beginUserTransaction(int value);

	public void commit();

	public void componentDestroyed(Object value);

	public void delistComponentResources(Object value, Transaction transaction, boolean flag);

	public void enlistComponentResources(Object value, Transaction transaction);

	public int getStatus();

	public Transaction getTransaction();

	public UserTransaction getUserTransaction();

	public void resume(Transaction transaction);

	public void rollback();

	public void setRollbackOnly();

	public Transaction suspend();
}
