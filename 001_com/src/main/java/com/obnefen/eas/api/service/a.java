package com.obnefen.eas.api.service;

public interface a {
	public static final java.lang.Object o = null;
	public void begin();
	public void beginUserTransaction(int value);
	public void commit();
	public void componentDestroyed(javax.ejb.EnterpriseBean enterpriseBean);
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
