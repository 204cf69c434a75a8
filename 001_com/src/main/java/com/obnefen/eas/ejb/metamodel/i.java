/*
 * Implements a bean-managed-persistence entity component that maps operation selectors to
 * operation objects and keeps a pool of reusable bean instances. init builds four selector tables
 * (remote or local, instance or home) from getOperations and then sizes the pool, so it must run
 * before any lookup or createInstance. createInstance takes the most recently released bean from
 * the list or builds a new one, running the set-entity-context callback through the MOP.
 * releaseInstance hands a bean back while the list is below the max pool size. The list is guarded
 * by its own monitor, while the create and remove counters synchronize on the component itself.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.ejb.api.MOP;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityBean;
import javax.naming.Context;

import org.apache.log4j.Category;

public class i extends com.obnefen.eas.api.metamodel.a.EjbBmpEntityComponentImpl implements MOPEjbEntityComponent
{
	private static final Category log = Category.getInstance(i.class.getName());
	
	
	// ------------------------------------------------------------------------
	// Fields.
	// ------------------------------------------------------------------------
	
	protected Context javaCompContxt;
	
	/**
	 * Needed by createPooledInstance and by releaseInstance and removeInstance, so it must be set
	 * before beans are created or handed back.
	 */
	protected MOP mop;
	/**
	 * Stack of idle beans. It stays null until initSharedInstancePool runs, and setMaxPoolSize
	 * uses that null to tell whether the pool exists yet.
	 */
	protected List instances;
	
	// Operation lookup tables.
	protected Map remoteInstanceOperations;
	/**
	 * Keyed by selector. An API operation appears in both the remote and the local table of its
	 * kind, so both tables hold the same object.
	 */
	protected Map remoteHomeOperations;
	protected Map localInstanceOperations;
	protected Map localHomeOperations;

	/**
	 * Lifecycle callbacks, which are kept out of the lookup tables. Only the set-entity-context
	 * one is invoked in this class, when a new bean is built.
	 */
	protected l mopEjbSetEntityContextOperation;
	protected l mopEjbUnsetEntityContextOperation;
	protected l mopEjbLoadOperation;
	protected l mopEjbStoreOperation;
	protected l mopEjbActivateOperation;
	protected l mopEjbPassivateOperation;
	
	/**
	 * Read and incremented only through the synchronized accessors below, which lock the
	 * component, not the pool list.
	 */
	protected long createCount;
	protected long removeCount;

	protected Remote clusterHomeStub;
	protected EJBHome homeStub;
	protected EJBLocalHome localHome;


	// ------------------------------------------------------------------------
	// Configuration methods.
	// ------------------------------------------------------------------------
	
	public boolean isBeanManagedPersistence()
		{ return true; }
	
	public boolean isContainerManagedPersistence()
		{ return false; }

	// ------------------------------------------------------------------------
	// Internal EJB callback interface.
	// ------------------------------------------------------------------------

	public void setMOPEjbSetEntityContextOperation(l operation) { mopEjbSetEntityContextOperation = operation; }
	public l getMOPEjbSetEntityContextOperation() { return mopEjbSetEntityContextOperation; }
	
	public void setMOPEjbUnsetEntityContextOperation(l operation) { mopEjbUnsetEntityContextOperation = operation; }
	public l getMOPEjbUnsetEntityContextOperation() { return mopEjbUnsetEntityContextOperation; }
	
	public void setMOPEjbLoadOperation(l operation) { mopEjbLoadOperation = operation; }
	public l getMOPEjbLoadOperation() { return mopEjbLoadOperation; }
	
	public void setMOPEjbStoreOperation(l operation) { mopEjbStoreOperation = operation; }
	public l getMOPEjbStoreOperation() { return mopEjbStoreOperation; }
	
	public void setMOPEjbActivateOperation(l operation) { mopEjbActivateOperation = operation; }
	public l getMOPEjbActivateOperation() { return mopEjbActivateOperation; }
	
	public void setMOPEjbPassivateOperation(l operation) { mopEjbPassivateOperation = operation; }
	public l getMOPEjbPassivateOperation() { return mopEjbPassivateOperation; }

	// ------------------------------------------------------------------------
	// Initialization Methods
	// ------------------------------------------------------------------------
	
	public void init()
		throws Throwable
	{
		// The lookup tables come first. initSharedInstancePool builds no beans, so the pool starts
		// empty and grows only through releaseInstance.
		initOperationLookup();
		initSharedInstancePool();
	}
	
	protected void initOperationLookup() {

		remoteInstanceOperations = new com.obnefen.util.FastHashMap();
		remoteHomeOperations = new com.obnefen.util.FastHashMap();
		localInstanceOperations = new com.obnefen.util.FastHashMap();
		localHomeOperations = new com.obnefen.util.FastHashMap();
		
		EjbOperation[] content = getOperations();
		for(int index = 0; index < content.length; index++) {

			MetaOperation op = (MetaOperation) content[index];
			// Callback operations are excluded so a caller cannot reach lifecycle methods by
			// selector. The one exception is handled in the else branch below.
			if(!op.isAPICallbackOperation()) {

				boolean remote = op.isRemoteOperation();
				boolean api = op.isAPIOperation();
				
				if(op.isInstanceOperation()) {
					if (log.isDebugEnabled())
					{
						log.debug(new StringBuffer("initOperationLookup instance-op <").append(getName()).append(", remote=").append(remote).append(", api=").append(api).append(">: ").append(op).toString());
					}
					
					// API operations are reachable from both views. For example, an API instance
					// operation goes into remoteInstanceOperations and localInstanceOperations. If
					// two operations share a selector, the later put replaces the earlier one.
					if(api) {
						remoteInstanceOperations.put(op.getSelector(), op);
						localInstanceOperations.put(op.getSelector(), op);
					} else {
						// A non-API operation is placed in exactly one table, chosen by
						// isRemoteOperation, so a local-only method is not found through the
						// remote view.
						if(remote)
							remoteInstanceOperations.put(op.getSelector(), op);
						else
							localInstanceOperations.put(op.getSelector(), op);
					}
				} else {
					if (log.isDebugEnabled())
					{
						log.debug(new StringBuffer("initOperationLookup home-op <").append(getName()).append(", remote=").append(remote).append(", api=").append(api).append(">: ").append(op).toString());
					}
					
					if(api) {
						remoteHomeOperations.put(op.getSelector(), op);
						localHomeOperations.put(op.getSelector(), op);
					} else {
						if(remote)
							remoteHomeOperations.put(op.getSelector(), op);
						else
							localHomeOperations.put(op.getSelector(), op);
					}
				}
			} else { // API callback operation.
				
				// The timeout callback is the only callback that is made reachable, and only
				// through the local instance table.
				if(EjbTimeoutOperation.SELECTOR == op.getSelector())
					localInstanceOperations.put(op.getSelector(), op);
			}
		}
	}

	// ------------------------------------------------------------------------
	// Operation lookup.
	// ------------------------------------------------------------------------
	
	public HomeOperation lookupHomeOperation(String opSelector, boolean remote) {

		// Dispatches to one of the four tables. An unknown selector yields null, following
		// Map.get, so callers must check the result.
		if(remote)
			return lookupRemoteHomeOperation(opSelector);
		else
			return lookupLocalHomeOperation(opSelector);
	}

	public InstanceOperation lookupInstanceOperation(String opSelector, boolean remote) {

		if(remote)
			return lookupRemoteInstanceOperation(opSelector);
		else
			return lookupLocalInstanceOperation(opSelector);
	}

	public HomeOperation lookupRemoteHomeOperation(String opSelector) {
		return (HomeOperation) remoteHomeOperations.get(opSelector);
	}
	
	public InstanceOperation lookupRemoteInstanceOperation(String opSelector) {
		return (InstanceOperation) remoteInstanceOperations.get(opSelector);
	}
	
	public HomeOperation lookupLocalHomeOperation(String opSelector) {
		return (HomeOperation) localHomeOperations.get(opSelector);
	}
	
	public InstanceOperation lookupLocalInstanceOperation(String opSelector) {
		return (InstanceOperation) localInstanceOperations.get(opSelector);
	}
	

	// ------------------------------------------------------------------------
	// Instance pool methods.
	// ------------------------------------------------------------------------

	protected void initSharedInstancePool()
		throws Throwable
	{
		// Raises the max to at least the default. For example, max 5 with default 10 gives max 10.
		// It calls super directly, which skips this class's trimming override.
		if(getMaxPoolSize() < getDefaultPoolSize())
			super.setMaxPoolSize(getDefaultPoolSize());
		// The ArrayList is only pre-sized to the max. It holds no beans yet.
		instances = new ArrayList(getMaxPoolSize());
		
		if (log.isDebugEnabled())
			log.debug(new StringBuffer("creating shared instances - poolsize=").append(getDefaultPoolSize()).toString());
	}
	
	public EnterpriseBean createInstance() throws Throwable
	{
		if (log.isDebugEnabled())
			log.debug(new StringBuffer("createInstance(): pool.size=").append(instances.size()).toString());
		
		EntityBean ejb = null;
		
		synchronized (instances)
		{
			int max = instances.size();
			
			if (max > 0)
			{
				// Takes the last element, so the most recently released bean is reused first and
				// removal shifts no elements.
				ejb = (EntityBean)instances.remove(max - 1);
				
				if (log.isDebugEnabled())
					log.debug("createInstance - take from pool");
				
				return ejb;
			}
		}
		
		// This is done outside the lock, so building a bean and its context callback does not
		// block other threads using the pool.
		ejb = (EntityBean)createPooledInstance();
		
		if (log.isDebugEnabled())
			log.debug("createInstance - create new");
		
		return ejb;
	}
	
	public void releaseInstance(EnterpriseBean ejb)
	{
		// The transaction manager is told about the bean before it goes back to the pool. The pool
		// takes it only while below the max, so at max 10 with 10 idle beans the eleventh is
		// dropped.
		mop.getComponentTransactionManager().componentDestroyed(ejb);
		
		if(ejb != null) {
			synchronized (instances)
			{
				if (log.isDebugEnabled())
					log.debug(new StringBuffer("releaseInstance() - poolsize=").append(instances.size()).append(" ejb=").append(ejb).toString());
				
				// Return the EJB instance to the pool, if it is not full.
				if(instances.size() < getMaxPoolSize())
					instances.add(ejb);
			}
		} else {
			log.warn("releaseInstance() called with null");
		}
	}
	
	public void removeInstance(EnterpriseBean ejb)
	{
		mop.getComponentTransactionManager().componentDestroyed(ejb);
	}
	
	protected Object createPooledInstance()
		throws Throwable
	{
		EntityBean ejb = (EntityBean)implementationClass.newInstance();
		
		// Gives the new bean the shared entity context before it is handed out. No instance ID is
		// passed here.
		com.obnefen.eas.ejb.api.c ic = mop.invokeCallback(
			this,					// component
			null,
			ejb,					// instance
			mopEjbSetEntityContextOperation,	// operation
			new Object[]{mop.getSharedEntityContext()}	// arguments
			);
		
		// A system exception takes precedence over a user exception. If the callback failed with
		// neither set, the bean is still returned.
		if(ic.failed())
		{
			if(ic.getSystemException() != null)
				throw ic.getSystemException();
			else if(ic.getUserException() != null)
				throw ic.getUserException();
		}
		
		return ejb;
	}
	
	public void setMaxPoolSize(int maxPoolSize) {

		super.setMaxPoolSize(maxPoolSize);
		
		// Before init the new maximum is only recorded. initSharedInstancePool later raises it to
		// the default if needed.
		if(instances == null) { // Called before pool is initialized.
			return;
		}
		
		// Trims from the end until the size fits. For example, 7 idle beans with a new max of 4
		// leaves 4.
		synchronized(instances) {
			// Discard any excess instances.
			while(instances.size() > maxPoolSize) {
				instances.remove(instances.size()-1);
			}
		}
	}
	
	public void setMOP(MOP mop) { this.mop = mop; }
	public MOP getMOP() { return this.mop; }

	public void setJavaCompContext(Context ctx) { this.javaCompContxt = ctx; }
	public Context getJavaCompContext() { return this.javaCompContxt; }

	public void setEjbHomeObject(EJBHome home) { this.homeStub = home; }
	public EJBHome getEjbHomeObject() { return homeStub; }

	public void setEjbLocalHomeObject(EJBLocalHome localHome) { this.localHome = localHome; }
	public EJBLocalHome getEjbLocalHomeObject() { return localHome; }
	
	public synchronized long getCreateCount() { return createCount; }
	public synchronized void incrementCreateCount() { createCount++; }
	public synchronized long getRemoveCount() { return removeCount; }
	public synchronized void incrementRemoveCount() { removeCount++; }

	public void setClusteredHomeStub(Remote clusterHomeStub) {
		this.clusterHomeStub = clusterHomeStub;
	}
	public Remote getClusteredHomeStub() { return clusterHomeStub; }
}
