package com.obnefen.eas.connector.a;

import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.service.p;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.apache.log4j.Category;

/**
 * Connection manager for one connector's outbound resource adapter. It picks a pool strategy once,
 * from the adapter's transaction-support level, and routes allocation, release and destruction
 * through that strategy.
 */
public class ConnectionManager implements p
{
	private static final Category log = Category.getInstance(ConnectionManager.class);
	
	private com.obnefen.eas.connector.kernlet.d controller;

	Connector connector;

	// man connections that are pooled atm.
    private Set freeManagedConnections;
    	
	private com.obnefen.eas.api.service.a txManager;

	private String txSupport;

	private i poolStrategy;
	
    public ConnectionManager(com.obnefen.eas.connector.kernlet.d controller,
    		com.obnefen.eas.api.service.a txManager
    		) 
    {
        this.controller = controller;
        this.connector = controller.getConnector();
        this.freeManagedConnections = new HashSet();
        this.txManager = txManager;
    	// The level is read once and cached. Both the strategy chosen below and the controller
    	// type chosen in createManagedConnectionController depend on this cached value.
    	this.txSupport = getTransactionSupportLevel();
    	
        if( txSupport == "XATransaction" )  poolStrategy = new XaTxPoolStrategy();
    	else if( txSupport == "LocalTransaction")  poolStrategy = new LocalTxPoolStrategy();
    	else if( txSupport == "NoTransaction" )  poolStrategy = new NoTxPoolStrategy();
    }

	/**
	 * Get the transaction-support level for the resource-adapter that this connection is using.
	 * "XATransaction", "LocalTransaction" or "NoTransaction"
	 */
    public String getTransactionSupportLevel( )
    {    	
    	return connector.getOutboundResourceAdapter().getTransactionSupportLevel();
    }

	/**
	 * Get the type of connection that is returned by the resource-adapter ConnectionFactory. The connection-
	 * type is the ConnectionFactory interface of the connection definition.
	 * 
	 * @return The class interface of the connection-type that this resource-adapter will return.
	 */
	public Class getConnectionFactoryInterface( ) 
	{
	    return controller.getConnectionDefinition().getConnectionFactoryInterface();
	}
		
	
	/**
	 * Use strategy to release the managedConnectionController back into the managedConnection pool
	 * so it can be reused.
	 */
	protected void releaseToPool(c managedConnectionController )
	{
		// Delegates to the strategy chosen in the constructor. In the strategies shown, a
		// controller that fails to prepare for reuse is destroyed and the release itself does not
		// throw.
		poolStrategy.releaseToPool(managedConnectionController );
	}
	
	protected void destroyFromPool(c mcc )
	{
		poolStrategy.destroyFromPool(mcc);
	}

	// #################################
	// ########## Helper methods
	// #############################################
	protected com.obnefen.eas.api.service.a getComponentTXManager()
	{    	
		return txManager;
	}

	
	/**
	 * Returns a instance that when used as property in a Container Managed resource reference, gives 
	 * you access to a resource from this service. Can be used in service registry custom support.
	 */
	public Object createConnectionFactory(ResourceReference resRef)
			throws ResourceException
	{
	    if (log.isDebugEnabled()) 
	    	log.debug("createConnectionFactory");
	    
	    return controller.createConnectionFactory(resRef);
	}

	
	
	public ManagedConnectionFactory getManagedConnectionFactory() {
		return controller.getManagedConnectionFactory();
	}


	// ##################################
	// ########## ConnectionManager Interface   #####################################
	// Method called by the containers ConnectionFactory when createConnection() is called
	// ########## Pooling ####### 
	// 		 
	// 		1. see if theres a shareable connection to reuse from this tx
	//       2. if not found create a new managedConnection and set subject + cri
	//       3. given the managed connection
	//          3.1 get a new user-connection (using subject + cri) from the MC
	//          3.2 enlist the MC in the current transaction
	// ############################################	

    /**
     * Called by the container to allocate a connection. The subject, and requestinfo may be null.
     */	
    public Object allocateConnection(
    		ManagedConnectionFactory managedConnectionFactory, 
    		ConnectionRequestInfo connectionRequestInfo, 
    		Subject subject,
			ResourceReference resRef) throws ResourceException	    	
    {
    	if ( log.isDebugEnabled() )
	        log.debug( 
	        		"allocateConnection: " +
	        		"managedConnectionFactory=" + managedConnectionFactory +
	        		", connectionRequestInfo=" + connectionRequestInfo );
    	
    	// The transaction is read once, before any controller is picked, so the sharing lookup and
    	// the enlistment in createUserConnection use the same transaction. It is null when none is
    	// active.
    	Transaction t = currentTransaction();
    	// resRef is dereferenced here, so unlike subject and request info it must not be null.
    	// Only the sharing scope "Shareable" lets a request pick up a controller already
    	// registered with the transaction; any other scope gets a new managed connection.
    	boolean shareable = resRef.getSharingScope() == "Shareable";
        
    	try
    	{
    		// 1. get a ManagedConnectionController from current tx or create a new one if none found
    		c mcc = poolStrategy.createOrReuseManagedConnectionController(t,
    																		   managedConnectionFactory,
    																		   connectionRequestInfo,
    																		   subject,
    																		   shareable );

    		// 2. ask the ManagedConnection for a user-connection handle   		    	
    		Object ret = createUserConnection(t, mcc,	subject, connectionRequestInfo, managedConnectionFactory, shareable);

    		return ret;
    	}
    	catch(ResourceException ex)
    	{
    		// Both catch blocks only log at debug level and rethrow the same exception unchanged.
    		if( log.isDebugEnabled() )
    			log.debug( "allocateConnection(): FAILED", ex );

    		throw ex;
    	}
    	catch( RuntimeException ex )
    	{
    		if( log.isDebugEnabled() )
    			log.debug( "allocateConnection(): FAILED", ex );

    		throw ex;
    	}    	
    }

    
    
    
    // ##########################################
 	// ##  AbstractPoolStrategy
 	// ##########################################
 	abstract class AbstractPoolStrategy implements i
 	{
 		/**
 		 * Strategy: 
 		 * 
 		 * 1. see if there is an already associated controller with this tx that is sharable (findExistingManagedConnectionController)
 		 * 2. if none is found create a new one. (createManagedConnectionController)
 		 */
 		public c createOrReuseManagedConnectionController(
 				Transaction tx, 
 				ManagedConnectionFactory managedConnectionFactory,
 				ConnectionRequestInfo connectionRequestInfo, 
 				Subject subject,
 				boolean shareable) 
 			throws ResourceException
 		{
 			c mcc = findExistingManagedConnectionController(tx, 
 																		 managedConnectionFactory, 
 																		 connectionRequestInfo, 
 																		 subject, 
 																		 shareable);
 			
 			// A null from the lookup means there is nothing to reuse. A new controller is then
 			// created, and the transactional strategies also register it for sharing.
 			if( mcc == null )
 				mcc = createManagedConnectionController(tx, managedConnectionFactory, connectionRequestInfo, subject, shareable);
 			
 			return mcc;
 		}
 		
 		
 		c createManagedConnectionController(Transaction tx, ManagedConnectionFactory managedConnectionFactory, ConnectionRequestInfo connectionRequestInfo, Subject subject, boolean shareable ) 
 			throws ResourceException
 		{
 			ManagedConnection mc = j.allocateNewManagedConnection(managedConnectionFactory, connectionRequestInfo, subject);

 			c mcc = null;
 			
 			if( txSupport == "XATransaction" )
 				mcc = new k(ConnectionManager.this, mc);
 			else if( txSupport == "LocalTransaction")
 				mcc = new f(ConnectionManager.this, mc );
 			else if( txSupport == "NoTransaction" )
 				mcc = new NoTxManagedConnectionController(ConnectionManager.this, mc);
 			
 			if( mcc != null )
 			{
 				// Subject and request info are kept on the controller so that
 				// findShareableConnectionController can match later requests against them.
 				mcc.setSubject(subject);
 				mcc.setConnectionRequestInfo(connectionRequestInfo);
 			}
 			
 			return mcc;
 		}

 		protected abstract c findExistingManagedConnectionController(Transaction tx, 
 				ManagedConnectionFactory managedConnectionFactory, 
 				ConnectionRequestInfo connectionRequestInfo, 
 				Subject subject,
 				boolean shareable) throws ResourceException;
 		
 	}

 	// ##########################################
 	// ## NoTxPoolStrategy
 	// ##########################################
 	// No transaction support means a managedConnections is NOT enlisted and cannot be reused !!!
 	class NoTxPoolStrategy extends AbstractPoolStrategy
 	{
 		public void activateResourceHandle( d rh, Transaction t ) throws ResourceException
 		{
 			// A no-transaction handle is never enlisted, so activation and deactivation only log.
 			if (log.isDebugEnabled())
 				log.debug( "activateResourceHandle(); rh=" + rh + ", tx=" + t );
 		}

 		public void deactivateResourceHandle(d rh, Transaction t, boolean suspend ) throws ResourceException
 		{
 			if (log.isDebugEnabled())
 				log.debug("deactivateResourceHandle(); rh=" + rh + ", tx=" + t+ ", suspend=" + suspend);
 		}

 		public void releaseToPool( c managedConnectionController )
 		{
 			if( log.isDebugEnabled() )
 				log.debug( "NoTX->releaseToPool(): managedConnectionController=" + managedConnectionController );

 			try
 			{
 				// Only Exception is caught here. A controller that cannot be prepared for reuse is
 				// destroyed rather than reported to the caller, while an Error still propagates.
 				managedConnectionController.prepareForReuse();
 			}
 			catch( Exception ex )
 			{
 				
 				log.warn( "NoTxPool.releaseToPool() failed to prepare managed connection for reuse", ex );
 				
 				managedConnectionController.destroy();
 			}
 		}

 		public void destroyFromPool( c mcc )
 		{
 			mcc.destroy();
 		}

 		protected c findExistingManagedConnectionController(Transaction tx, ManagedConnectionFactory managedConnectionFactory, ConnectionRequestInfo connectionRequestInfo, Subject subject, boolean shareable) throws ResourceException
 		{
 			// Without transaction support nothing is shared, so every allocation creates a new
 			// managed connection.
 			return null;
 		}
 	}
 	
 	// ##########################################
 	// ## TxPoolStrategy
 	// ##########################################
 	// 
 	// Base class if some sort of transactionSupport is supported (LOCAL or XATransaction)
 	// managedConnections can (should) be reused in the same tx!  
 	// 
 	class TxPoolStrategy extends AbstractPoolStrategy
 	{
 		//Keeps shareable managedConnections associated with a transaction
 		Hashtable tx2shareablemcc = new Hashtable();
 		
 		public void activateResourceHandle( d rh, Transaction t ) throws SystemException, RollbackException, ResourceException
 		{
 			// Moves a handle onto a controller when the handle becomes active in transaction t. A
 			// shareable handle still associated with its controller keeps that controller, which
 			// is only registered for sharing in t. Otherwise a controller is found or created from
 			// the handle's own factory, subject and request info, and the handle is moved to it
 			// when it differs.
 			if (log.isDebugEnabled())
 				log.debug( "TX-activateResourceHandle(); rh=" + rh + ", tx=" + t );
 						
 			c mcc = rh.getManagedConnectionController();
 			
 			if( rh.isShareable() && mcc.isAssociated(rh) )
 			{
 				// Register Synchronization if not done already
 				if( t != null )
 					registerSharableConnectionController(t, mcc );
 			}
 			else
 			{
 				// find or create a controller for the handle
 				c newMCC = createOrReuseManagedConnectionController(t, rh.getManagedConnectionFactory(), rh.getConnectorRequestInfo(), rh.getSubject(), rh.isShareable());
 				
 				// When the lookup returns the handle's current controller, no reassociation is
 				// needed.
 				if( newMCC != mcc )
 				{
 					newMCC.associateUserHandle(rh);
 					mcc = newMCC;
 				}
 			}
 			
 			// Enlistment happens in both branches, on whichever controller now holds the handle.
 			mcc.enlist( t );
 		}

 		public void deactivateResourceHandle(d rh, Transaction t, boolean suspend ) throws SystemException, RollbackException, ResourceException
 		{
 			if (log.isDebugEnabled())
 				log.debug("deactivateResourceHandle(); rh=" + rh + ", tx=" + t+ ", suspend=" + suspend);
 				
 			rh.getManagedConnectionController().delist( t, suspend );
 		}

 		public void releaseToPool( c managedConnectionController )
 		{
 			if( log.isDebugEnabled() )
 				log.debug( "TX->releaseToPool(): managedConnectionController=" + managedConnectionController );

 			try
 			{
 				managedConnectionController.prepareForReuse();
 			}
 			catch( Exception ex )
 			{
 				
 				log.warn( "TxPoolStrategy.releaseToPool() failed to prepare managed connection for reuse", ex );
 				
 				managedConnectionController.destroy();
 			}
 		}

 		public void destroyFromPool( c mcc )
 		{
            if( log.isDebugEnabled() )
                log.debug( "TX->destroyFromPool(): managedConnectionController=" + mcc );

 			mcc.destroy();
 		}
 		
 		// override createMCC to add it t the shareableList
 		c createManagedConnectionController(Transaction tx, ManagedConnectionFactory managedConnectionFactory, ConnectionRequestInfo connectionRequestInfo, Subject subject, boolean shareable) throws ResourceException
 		{
 			c mcc = super.createManagedConnectionController(tx, managedConnectionFactory, connectionRequestInfo, subject, shareable);
 			
 			// Only shareable controllers created inside a transaction are registered, so
 			// findShareableConnectionController never returns a controller that was created
 			// without a transaction.
 			if( shareable && tx != null )
 			{
 				registerSharableConnectionController(tx, mcc);
 			}
 			
 			return mcc;
 		}
 		
 		void registerSharableConnectionController(Transaction t, c mcc ) throws ResourceException
 		{
 			// Add to the shareable pool
 			synchronized( tx2shareablemcc )
 			{
 				// The table lock is held across lookup, insert and Synchronization registration.
 				// This keeps it to one list and one Synchronization per transaction, even when
 				// several threads register at once.
 				ArrayList shareableMCCs = (ArrayList) tx2shareablemcc.get(t);
 				
 				if( shareableMCCs == null )
 				{
 					shareableMCCs = new ArrayList();
 					tx2shareablemcc.put(t, shareableMCCs);

 					// If it was created we will also register a Synchronization with the Transaction
 					// So we can clear it when finished
 					try 
 					{
 						// After completion, whatever the status, the transaction's list is
 						// dropped. Controllers are therefore shared only within one transaction,
 						// and finished transactions do not stay in the table.
 						t.registerSynchronization(new Synchronization()
 								{
 									Transaction tx;
 									
 									{ tx = t; }
 									
 									public void beforeCompletion() {}
 									public void afterCompletion(int status) {
 										tx2shareablemcc.remove(tx);
 									}
 								});
 					}
 					catch(Exception ex ) {
 						throw new ResourceException("Unable to register Transaction Synchronization: " + ex.getMessage() );
 					}
 				}
 			
 				shareableMCCs.add( mcc );
 			}
 		}
 		
 		/**
 		 * Returns a managedConnectionController associated with this tx
 		 * If none is found null is returned
 		 */
 		protected c findExistingManagedConnectionController(Transaction tx, 
 				ManagedConnectionFactory managedConnectionFactory, 
 				ConnectionRequestInfo connectionRequestInfo, 
 				Subject subject,
 				boolean shareable ) throws ResourceException
 		{
 			// 1. If there is no transaction there is no tx managedConnection
 			if( tx == null )
 				return null;

 			// 2. If the connection is NOT shareable do not reuse the conaction
 			if( !shareable )
 				return null;

 			return findShareableConnectionController(tx, connectionRequestInfo, subject);
 		}
 		
 		
 		/**
 		 * Tries to find a shareable managedConnectionController from the given TX
 		 * with an equal subject and ConnectionRequestInfo; returns null if none is found.
 		 */
 		protected c findShareableConnectionController(Transaction tx, ConnectionRequestInfo connectionRequestInfo, Subject subject )
 		{
 			ArrayList shareableMCCs = null;

 			// Get the shareable Connections for this tx
 			synchronized(tx2shareablemcc)
 			{
 				shareableMCCs = (ArrayList)tx2shareablemcc.get(tx);
 			}

 			if( shareableMCCs != null )
 			{
 				synchronized(shareableMCCs) 
 				{
 					// The first controller whose subject and request info both match is returned.
 					// The list is kept in registration order.
 					for (Iterator i = shareableMCCs.iterator(); i.hasNext();)
 					{
 						c controller = (c) i.next();

 						// Must make sure that the subject + ConnectionRequestInfo is equal
 						if( !j.subjectEquals(controller.getSubject(), subject) )
 							continue;

 						if( !j.criEquals(controller.getConnectorRequestInfo(), connectionRequestInfo) )
 							continue;

 						return controller;
 					}
 				}
 			}

 			// if we get here no connection was found
 			return null;
 		}
 	}
 	
 	// ##########################################
 	// ## LocalTxPoolStrategy
 	// ##########################################
 	class LocalTxPoolStrategy extends TxPoolStrategy
 	{
 	}

 	// ##########################################
 	// ## XaTxPoolStrategy
 	// ##########################################
 	class XaTxPoolStrategy extends TxPoolStrategy
 	{
 	}
 	
 	
    /**
     * Returns the instance key of the current invocation block, or null if there is
     * no current invocation block or it has no instance key.
     */
    protected Object getCurrentInstanceKey( )
    {
    	Object ik = null;

        com.obnefen.eas.api.comm.b ib = 
        	(com.obnefen.eas.api.comm.b) com.obnefen.eas.api.comm.b.currentInvocationBlock.get(); 
    	
        // A missing invocation block or instance key is only logged, with a stack trace. Null is
        // then returned and stored as the handle's instance key.
        if (ib != null)
        {
        	ik = ib.getInstanceKey();
            if( log.isDebugEnabled() )
            	log.debug( "getCurrentInvocationBlock(): currentInvocation.instance=" + ik );
            
            if( ik == null )
            	log.warn( "NO InvocationBlock.getInstanceKey() = NULL", new Throwable( "TRACE") );
        }
        else
        {
        	log.warn( "connectionCreated: NO CURRENT InvocationBlock", new Throwable( "TRACE") );
        }
        
        return ik;
    }
    
    /**
     * Returns the current transaction
     */
	protected Transaction currentTransaction() throws ResourceException
	{
		Transaction t = null;
		
		try
	    {
			t = txManager.getTransaction();
	    }
	    catch( Exception ex )
	    {
	    	// Any failure, checked or unchecked, becomes an ApplicationServerInternalException.
	    	// Since that is a ResourceException, callers handle only one exception type.
	    	throw new ApplicationServerInternalException(
	    			"Unable to get current trasnaction from TransactionManager", ex );
	    }

	    return t;
	}
    
	
    /*
     * Asks the managed connection for a user-connection, wraps it in a resource handle,
     * enlists the managed connection in the given transaction and registers the handle.
     */
    protected Object createUserConnection(
    		Transaction t,
    		c managedConnectionController,
    		Subject subject, 
            ConnectionRequestInfo cri,
            ManagedConnectionFactory mcf,
            boolean shareable
            ) throws ResourceException
    {    	
    	if ( log.isDebugEnabled() )
            log.debug( 
                    "createUserConnection(): BEGIN" +
                    "; transaction=" + txSupport +
                    ", currentTX=" + t + 
                    ", managedConnectionController=" + managedConnectionController ); 
    	
    	ManagedConnection mc = managedConnectionController.getManagedConnection();
        Object uc = null;

        try
        {
            if ( log.isDebugEnabled() )
            	log.debug( "createUserConnection(): Getting user-connection; mc=" + mc );

            // The user connection is obtained before the handle is built. A failure here therefore
            // throws before any new handle is attached to the controller.
            uc = mc.getConnection( subject, cri );

            if ( log.isDebugEnabled() )
            	log.debug( "createUserConnection(): user-connection=" + uc );
                        
            // store the InstanceKey of the current invocation in the resource handle
            d rh =
            	new d( poolStrategy, uc, subject, cri, mcf, shareable);
            
            rh.setInstanceKey( getCurrentInstanceKey() );
            
            // set the reference from resourceHandle to managed connection.
            rh.setManagedConnectionController(managedConnectionController);
        	
        	// enlist the managed connection in the current transaction
            try 
            {
            	// Enlistment comes before the handle is added and before connectionCreated, so a
            	// failed enlist leaves the handle unregistered and the user connection is not
            	// returned. Any exception from enlist, including checked transaction exceptions,
            	// is wrapped in a ResourceException with its cause.
            	managedConnectionController.enlist(t);
            }
            catch(Exception ex ) {
            	throw new ResourceException("Unable to enlist resource: " + ex.getMessage(), ex );
            }

        	// adds da resourceHandle as a sharing control-token to the managedConnection
            managedConnectionController.addResourceHandle( rh );

            //issue connectionCreated on the transaction manager
            txManager.connectionCreated(rh);
        }
        catch( ResourceException ex )
        {
        	// Failures are logged at warn level and rethrown unchanged.
        	log.warn( "use(): Failed to get user-connection", ex );
        	throw ex;
        }
        catch( RuntimeException ex )
        {
        	log.warn( "use(): Failed to get user-connection", ex );
        	throw ex;
        }

        return uc;
    }
}
