package com.obnefen.eas.connector.a;

import javax.resource.ResourceException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * An XAResource that delegates to the XAResource of the managed connection
 * controller specified on creation
 *
 */
public class DelegatingXAResource implements XAResource
{
	// connection that we use for delegating
	private k managedConnectionController;

	// the actual xaresource
	private XAResource xaResource;
	
	/**
	 * The adapter's XAResource is fetched once, at construction; a failure there propagates as a
	 * ResourceException. Every XA call except isSameRM is passed straight to that resource.
	 */
	public DelegatingXAResource(k rh) throws ResourceException
	{
		managedConnectionController = rh;
		xaResource = managedConnectionController.getManagedConnection().getXAResource();
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#commit(javax.transaction.xa.Xid, boolean)
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		xaResource.commit(xid,onePhase);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#rollback(javax.transaction.xa.Xid)
	 */
	public void rollback( Xid xid ) throws XAException
	{
		xaResource.rollback(xid);
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#setTransactionTimeout(int)
	 */
	public boolean setTransactionTimeout( int seconds ) throws XAException
	{
		return xaResource.setTransactionTimeout(seconds);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#getTransactionTimeout()
	 */
	public int getTransactionTimeout() throws XAException
	{
		return xaResource.getTransactionTimeout();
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
		
		// if not an instance of DelegatingXAResource then no
		if( xares instanceof DelegatingXAResource )
		{
			DelegatingXAResource rmc = (DelegatingXAResource) xares;
				
			// Two delegating resources count as the same resource manager when their controllers
			// return the same pool service, compared by reference. This holds even when they wrap
			// different managed connections; for example, two connections taken from one pool
			// compare as the same resource manager.
			if( this.managedConnectionController.getPoolService() != rmc.managedConnectionController.getPoolService() )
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
		xaResource.forget(xid);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#prepare(javax.transaction.xa.Xid)
	 */
	public int prepare( Xid xid ) throws XAException
	{
		return xaResource.prepare(xid);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#start(javax.transaction.xa.Xid, int)
	 */
	public void start(Xid xid, int flags) throws XAException
	{
		xaResource.start(xid,flags);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#end(javax.transaction.xa.Xid, int)
	 */
	public void end(Xid xid, int flags) throws XAException
	{
		xaResource.end(xid,flags);
	}

	/* (non-Javadoc)
	 * @see javax.transaction.xa.XAResource#recover(int)
	 */
	public Xid[] recover(int flag) throws XAException
	{
		return xaResource.recover(flag);
	}
}
