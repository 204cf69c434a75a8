/*
 * Base for controllers whose managed connection takes part in transactions: enlist hands the XA
 * resource given at construction to the transaction and delist takes it back, with two flags
 * keeping the calls paired so repeated calls do nothing.
 */
package com.obnefen.eas.connector.a;

import javax.resource.spi.ManagedConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

/**
 * Base class for all TransactionManagedConnectionControllers. 
 */
public abstract class TransactionalManagedConnectionController extends c 
{
    /**
     * Starting as not enlisted but delisted lets the first enlist with a transaction go through.
     */
    boolean enlisted = false;
    boolean delisted = true;
    
    
    public TransactionalManagedConnectionController(ConnectionManager connectionManager,
    		ManagedConnection mc,
            XAResource xar )
    {
    	super(connectionManager, mc, xar);
    }

    /**
     * Unlike the no-transaction controller, reaching zero shares does not release this controller
     * to the pool.
     */
    void shareCountIsZero()
    {
    }
    
    /**
     * Returns true, since this is a transactional controller.
     */
    boolean isTransactional()
    {
    	return true;
    }

    void enlist( Transaction t ) throws SystemException, RollbackException
    {
    	// A null transaction is ignored, and the flags change only if enlistResource returns
    	// normally.
    	if( t != null && !enlisted && delisted )
    	{
    		t.enlistResource(super.xaResource);
    		
    		enlisted = true;
    		delisted = false;
    	}
    }
    
    void delist( Transaction t, boolean suspend ) throws SystemException, RollbackException
    {
        if( t != null && !delisted && enlisted )
        {
        	// Suspending ends the association with TMSUSPEND, otherwise with TMSUCCESS.
        	t.delistResource(super.xaResource, suspend ? XAResource.TMSUSPEND : XAResource.TMSUCCESS);
            
        	delisted = true;
        	enlisted = false;
        }
    }
    
}
