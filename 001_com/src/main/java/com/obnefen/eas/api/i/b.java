package com.obnefen.eas.api.i;

public interface b {
	public void activate(javax.transaction.Transaction transaction);
	public void componentDestroyed();
	public void deactivate(javax.transaction.Transaction transaction, boolean flag);
	public java.util.Collection getInstanceKey();
	public void resourceManagerError(java.lang.Exception exception);
}
