package com.obnefen.eas.connector.a;

import javax.resource.spi.ManagedConnection;

public class NoTxManagedConnectionController extends c 
{

	public NoTxManagedConnectionController(
			ConnectionManager connectionManager,
			ManagedConnection mc) 
	{
		super(connectionManager, mc, null);
	}
    

    /**
     * With no transaction to wait for, the controller goes back to the pool as soon as its share
     * count reaches zero.
     */
    void shareCountIsZero()
    {
        // Not transactional, so release straight back to the pool
    	super.connectorPool.releaseToPool(this);
    }
}
