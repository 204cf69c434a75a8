/*
 * Implements a stateless message-driven component whose beans are pooled in a queue and whose
 * operations are found by selector in one table. init fills that table from getOperations and
 * creates the empty queue. After that, lookupInstanceOperation is the only lookup that returns
 * results, since every home lookup and each remote- or local-specific lookup returns null.
 * createInstance builds a new bean only when the queue is empty and instanceCount is below
 * getMaxConcurrentInstances, running the set-context callback and then the create operation
 * through the MOP. releaseInstance re-queues a bean, and removeInstance frees a concurrency slot
 * by lowering instanceCount.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.ejb.api.MOP;

import java.rmi.Remote;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.MessageDrivenBean;
import javax.naming.Context;

import org.apache.log4j.Category;

public class ib extends com.obnefen.eas.api.metamodel.a.EjbMessageDrivenComponentImpl
implements j
{
	private static final Category log = Category.getInstance(ib.class.getName());
	
	private static final String SEL_CREATE = "create()".intern();
	private static final String ON_MESSAGE_SELECTOR = "onMessage(javax.jms.Message)".intern();
	
	// ------------------------------------------------------------------------
	// Fields.
	// ------------------------------------------------------------------------
	
	// Shared Instances.
	protected com.obnefen.util.ElementQueue instanceQueue;
	
	// Operation invocation lookup tables.
	protected Map operationMap;
	
	// Callbacks.
	protected gb createOperation;

	/**
	 * Set through no method shown here. createPooledInstance uses createOperation and
	 * mopEjbSetMessageDrivenContextOperation instead.
	 */
	protected MetaOperation removeOperation;
	protected l mopEjbSetMessageDrivenContextOperation;

	// the container naming context.
	protected Context javaCompContxt;
	
	// MOP Component Context.
	protected MOP mop;
	
	protected long createCount;
	protected long removeCount;
	
	/**
	 * Counts beans built by createInstance and not yet passed to removeInstance. It caps how many
	 * beans can exist at once.
	 */
	protected int instanceCount;  // The active instance count.
	
	protected Remote clusterHomeStub;
	protected EJBHome homeStub;
	protected EJBLocalHome localHome;

	// ------------------------------------------------------------------------
	// Configuration methods.
	// ------------------------------------------------------------------------

	public boolean isStateless()
		{ return true; }

	public boolean isStateful()
		{ return false; }
	
	// ------------------------------------------------------------------------
	// Specialization.
	// ------------------------------------------------------------------------

	public void setCreateOperation(gb createOperation)
	{ this.createOperation = createOperation; }

	public void setMOPEjbSetMessageDrivenContextOperation(l operation) { mopEjbSetMessageDrivenContextOperation = operation; }
	public l getMOPEjbSetMessageDrivenContextOperation() { return mopEjbSetMessageDrivenContextOperation; }
	
	// ------------------------------------------------------------------------
	// MOP.
	// ------------------------------------------------------------------------
	
	public void setMOP(MOP mop)
	{ this.mop = mop; }
	
	public MOP getMOP()
	{ return mop; }

	// ------------------------------------------------------------------------
	// Initialization Methods
	// ------------------------------------------------------------------------
	
	public void init()
		throws Throwable
	{
		initOperationLookup();
		initSharedInstancePool();
	}

	protected void initOperationLookup() {
	
		// Every operation is stored, callbacks included, with no remote or local split. A
		// duplicate selector replaces the earlier entry.
		operationMap = new com.obnefen.util.FastHashMap();
		
		EjbOperation[] content = getOperations();
		for(int index = 0; index < content.length; index++) {
		
			MetaOperation op = (MetaOperation) content[index];
			operationMap.put(op.getSelector(), op);
		}
	}

	protected void initSharedInstancePool()
		throws Throwable
	{
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("initSharedInstancePool: defaultPoolSize=").append(getDefaultPoolSize()).toString());
		}

		if(getMaxPoolSize() < getDefaultPoolSize())
			super.setMaxPoolSize(getDefaultPoolSize());

		instanceQueue = new com.obnefen.util.ElementQueue();
	}

	// ------------------------------------------------------------------------
	// Operation lookup.
	// ------------------------------------------------------------------------
	
	public HomeOperation lookupHomeOperation(String opSelector, boolean remote) {

		return null;
	}

	/**
	 * The remote flag is ignored, and the same table serves every caller. An unknown selector
	 * returns null.
	 */
	public InstanceOperation lookupInstanceOperation(String opSelector, boolean remote) {

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("lookupInstanceOperation: ").append(operationMap.size()).append("  ").append(opSelector).append(" -> ").append(operationMap.get(opSelector)).toString());
		}

		return (InstanceOperation) operationMap.get(opSelector);
	}
	
	public HomeOperation lookupRemoteHomeOperation(String opSelector) {
		return null;
	}
	
	public InstanceOperation lookupRemoteInstanceOperation(String opSelector) {
		return null;
	}

	public HomeOperation lookupLocalHomeOperation(String opSelector) {
		return null;
	}

	public InstanceOperation lookupLocalInstanceOperation(String opSelector) {
		return null;
	}

	// ------------------------------------------------------------------------
	// Instance pool methods.
	// ------------------------------------------------------------------------

	public void setMaxPoolSize(int maxPoolSize) {

		// The pool may never be smaller than the concurrency limit. For example, a request of 5
		// with 8 concurrent instances is stored as 8.
		if(maxPoolSize < getMaxConcurrentInstances())
			maxPoolSize = getMaxConcurrentInstances();

		super.setMaxPoolSize(maxPoolSize);
		
		if(instanceQueue == null) { // Called before pool is initialized.
			return;
		}
		
		// Excess beans are dequeued and dropped, and instanceCount is left unchanged here.
		synchronized(instanceQueue) {
			// Discard any excess instances.
			while(instanceQueue.size() > maxPoolSize) {
				instanceQueue.dequeue();
			}
		}
	}
	
	public EnterpriseBean createInstance() throws Throwable
	{
		// New beans are enqueued and then dequeued, so fresh and reused beans leave through the
		// same path. With limit 2 and instanceCount 2, no bean is built.
		synchronized(instanceQueue) {
			// Create new instance if below max concurrency level.
			if(instanceQueue.size() == 0 && instanceCount < getMaxConcurrentInstances()) {
				instanceQueue.enqueue(createPooledInstance());
				instanceCount++;
			}
		}
		
		return (EnterpriseBean) instanceQueue.dequeue();
	}
	
	public void releaseInstance(EnterpriseBean ejb)
	{
		// Beans are re-queued with no size check, unlike the entity pool.
		mop.getComponentTransactionManager().componentDestroyed(ejb);
		
		if(ejb != null) {
			synchronized(instanceQueue)	{
				instanceQueue.enqueue(ejb);
			}
		} else {
			log.warn("releaseInstance() called with null arg");
		}
	}
	
	public void removeInstance(EnterpriseBean ejb)
	{
		mop.getComponentTransactionManager().componentDestroyed(ejb);
		// Frees a slot, so createInstance can build a replacement once the queue is empty.
		instanceCount--;
	}
	
	protected Object createPooledInstance()
		throws Throwable
	{
		MessageDrivenBean ejb = (MessageDrivenBean)implementationClass.newInstance();
		
		// The context must be set before the create callback below, following the EJB lifecycle
		// order.
		com.obnefen.eas.ejb.api.c ic = mop.invokeCallback(
			this,		// component
			null,
			ejb,		// instance
			mopEjbSetMessageDrivenContextOperation,	// operation
			new Object[] {mop.getSharedMessageDrivenContext()}
			);

		if(ic.failed()) {
			if(ic.getSystemException() != null)
				throw (Exception) ic.getSystemException();
			else if(ic.getUserException() != null)
				throw (Exception) ic.getUserException();
		}
		// Each bean gets its own session instance ID from the MOP and no arguments. A failure in
		// either callback is thrown, with the system exception checked first.
		ic = mop.invokeCallback(
			this,		// component
			mop.createSessionInstanceID(this),	// per instance session
			ejb,		// instance
			createOperation,	// operation
			MetaOperation.NULL_ARG
			);
	
		if(ic.failed()) {
			if(ic.getSystemException() != null)
				throw ic.getSystemException();
			else if(ic.getUserException() != null)
				throw ic.getUserException();
		}
		
		return ejb;
	}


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
