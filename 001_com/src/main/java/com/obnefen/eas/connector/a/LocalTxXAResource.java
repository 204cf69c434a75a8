package com.obnefen.eas.connector.a;

import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Category;

/**
 * This class wraps a local transaction into an XAResource
 * 
 */
public class LocalTxXAResource implements XAResource
{
    private static final Category log = Category.getInstance(LocalTxXAResource.class);

	private f managedConnectionController;
	
	public LocalTxXAResource(f mcc)
	{
		managedConnectionController = mcc;
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException
	{
        // we do not support two phase commit on a localTx resource!
		if(!onePhase)
		    throw new XAException("Two phase commit not supported on a connector with LocalTransaction" );

        // Reached only for a one-phase commit. The xid is not used, because the managed connection
        // carries a single local transaction.
        try
        {
        	ManagedConnection mc = getManagedConnection();
        	LocalTransaction lt = mc.getLocalTransaction();
        	
        	lt.commit();
        }
        catch(Exception ex)
        {
        	handleException(ex);
        }
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
	 */
	public void rollback( Xid xid ) throws XAException
	{
		try
		{
			ManagedConnection mc = getManagedConnection();
        	LocalTransaction lt = mc.getLocalTransaction();
			
			lt.rollback();
		}
		catch(Exception ex )
		{
			handleException(ex);
		}
			
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
	 */
	public boolean setTransactionTimeout( int timeout ) throws XAException
	{
		// Timeouts are not supported; returning false tells the caller the value was not applied.
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#getTransactionTimeout()
	 */
	public int getTransactionTimeout() throws XAException
	{
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#isSameRM(javax.transaction.xa.XAResource)
	 */
	public boolean isSameRM( XAResource xares ) throws XAException
	{
		// is non existing then no
		if( xares == null )
			return false;
        
		// if it is same reference then yes
		if(this == xares)
			return true;
		
		// if not an instance of LocalTxXAResource then no
		if( xares instanceof LocalTxXAResource )
		{
			LocalTxXAResource rmc = (LocalTxXAResource) xares;
			
			// Two wrappers count as the same resource manager only when they wrap the very same
			// managed connection. Two connections from one adapter are never treated as one.
			if( getManagedConnection() != rmc.getManagedConnection() )
			    return false;
			else
			    return true;
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#forget(javax.transaction.xa.Xid)
	 */
	public void forget( Xid xid ) throws XAException
	{
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
	 */
	public int prepare( Xid xid ) throws XAException
	{
		return XAResource.XA_OK;
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
	 */
	public void start( Xid xid, int flags ) throws XAException
	{
		try
		{
			ManagedConnection mc = getManagedConnection();
        	LocalTransaction lt = mc.getLocalTransaction();

			// The flags and xid are not used: every start begins the managed connection's local
			// transaction.
			lt.begin();
		}
		catch(Exception ex)
		{
			handleException(ex);	
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
	 */
	public void end( Xid xid, int flags ) throws XAException
	{
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#recover(int)
	 */
	public Xid[] recover(int flag) throws XAException
	{
		// Recovery always reports no branches.
		return new Xid[0];
	}
	
	protected ManagedConnection getManagedConnection() 
	{
		return managedConnectionController.getManagedConnection();
	}
	
	/**
	 * Wraps the given exception into an XAException with error code XAER_RMERR.
	 */
	protected void handleException(Exception e) throws XAException
	{
		XAException xaex = new XAException("<type=" + e.getClass().getName()+">, <msg=" + e.getMessage()+">");
        // XAER_RMERR marks the failure as a resource manager error. The original exception
        // survives only as text, e.g. "<type=java.lang.IllegalStateException>, <msg=...>", and is
        // not chained.
        xaex.errorCode = XAException.XAER_RMERR;
		throw xaex;
	}
}
