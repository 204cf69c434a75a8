package com.obnefen.eas.api.i;

import java.util.Collection;

import javax.resource.ResourceException;

import javax.transaction.Transaction;

/**
 * Resources a component holds across invocations, enlisted with its transactions.
 */
public interface b {

	public void activate(Transaction transaction);

	public void componentDestroyed() throws ResourceException;

	public void deactivate(Transaction transaction, boolean flag);

	public Collection getInstanceKey();

	public void resourceManagerError(Exception exception);
}
