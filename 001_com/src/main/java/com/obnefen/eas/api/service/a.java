package com.obnefen.eas.api.service;

public interface a {
	public void begin();
	public void beginUserTransaction(int value);
	public void commit();
	public void componentDestroyed(java.lang.Object value);
	public void delistComponentResources(java.lang.Object value, javax.transaction.Transaction transaction, boolean flag);
	public void enlistComponentResources(java.lang.Object value, javax.transaction.Transaction transaction);
	public int getStatus();
	public javax.transaction.Transaction getTransaction();
	public javax.transaction.UserTransaction getUserTransaction();
	public void resume(javax.transaction.Transaction transaction);
	public void rollback();
	public void setRollbackOnly();
	public javax.transaction.Transaction suspend();
}
