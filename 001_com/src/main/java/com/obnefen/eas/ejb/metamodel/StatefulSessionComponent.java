/*
 * Stateful session component metadata that builds selector-keyed operation tables and creates bean
 * instances without pooling. init must run first: it fills four maps, split by remote/local and
 * instance/home, that the lookup methods read. createInstance instantiates the implementation
 * class and runs the session-context callback through the MOP, rethrowing any reported failure.
 * releaseInstance and removeInstance only tell the component transaction manager that the instance
 * is gone. The remaining members hold home stubs, the naming context and synchronized
 * create/remove counters.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.impl.StatefulSessionComponentBase;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.util.FastHashMap;

import java.rmi.Remote;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.SessionBean;
import javax.naming.Context;

import org.apache.log4j.Category;

/**
 * This class represents a stateful session bean component in the system.
 */
public class StatefulSessionComponent extends StatefulSessionComponentBase
								  implements Z {
    private static final Category log = Category.getInstance(StatefulSessionComponent.class.getName());

	public boolean isStateless() {
		return false;
	}
	
	public boolean isStateful() {
		return true;
	}

	// MOP: Special operations:
	
	protected l mopEjbSetSessionContextOperation;
	
	/**
	 * createInstance passes this operation to the MOP callback, together with the shared session
	 * context, for every new bean.
	 */
	public void setMOPEjbSetSessionContextOperation(l mopEjbSetSessionContextOperation) {
		this.mopEjbSetSessionContextOperation = mopEjbSetSessionContextOperation;
	}
	
	public l getMOPEjbSetSessionContextOperation() {
		return this.mopEjbSetSessionContextOperation;
	}

	protected l mopEjbActivateOperation;
	
	public void setMOPEjbActivateOperation(l mopEjbActivateOperation) {
		this.mopEjbActivateOperation = mopEjbActivateOperation;
	}
	
	public l getMOPEjbActivateOperation() {
		return this.mopEjbActivateOperation;
	}

	
	protected l mopEjbPassivateOperation;
	
	public void setMOPEjbPassivateOperation(l mopEjbPassivateOperation) {
		this.mopEjbPassivateOperation = mopEjbPassivateOperation;
	}
	
	public l getMOPEjbPassivateOperation() {
		return this.mopEjbPassivateOperation;
	}
	

	/**
	 * Only stored and returned here; nothing in this class invokes it.
	 */
	protected AfterCompletionOperation mopEjbAfterCompletionOperation;
	
	public void setMOPEjbAfterCompletionOperation(AfterCompletionOperation mopEjbAfterCompletionOperation) {
		this.mopEjbAfterCompletionOperation = mopEjbAfterCompletionOperation;
	}
	
	public AfterCompletionOperation getMOPEjbAfterCompletionOperation() {
		return this.mopEjbAfterCompletionOperation;
	}
	
	
	// Run-time objects:
	
	protected EJBHome homeStub;
	protected EJBLocalHome localHome;
	protected Context javaCompContxt;
	protected MOP mop;
	/**
	 * Changed only through the synchronized increment methods, so both counters are guarded by
	 * this component's monitor.
	 */
	protected long createCount;
	protected long removeCount;
	protected Remote clusterHomeStub;
	
	
	/**
	 * These maps stay null until init runs initOperationLookup, and the lookup methods read them
	 * without checking.
	 */
	protected Map remoteInstanceOperations;
	protected Map remoteHomeOperations;
	protected Map localInstanceOperations;
	protected Map localHomeOperations;

	
	public void setMOP(MOP mop) {
		this.mop = mop;
	}
	
	public MOP getMOP() {
		return this.mop;
	}
	
	
	public void init() {
		this.initOperationLookup();
	}
	
	/**
	 * Fresh maps are built on every call, so running it again discards all earlier entries.
	 */
	protected void initOperationLookup() {
		this.remoteInstanceOperations = new FastHashMap();
		this.remoteHomeOperations = new FastHashMap();
		this.localInstanceOperations = new FastHashMap();
		this.localHomeOperations = new FastHashMap();
		
		EjbOperation ops[] = getOperations();
		for(int i=0; i<ops.length; i++) {
			MetaOperation op = (MetaOperation)ops[i];
			
			// Callback operations are left out of every table, so no lookup by selector can return
			// one.
			if(!op.isAPICallbackOperation()) {
				boolean isRemote = op.isRemoteOperation();
				boolean isPublicApi = op.isAPIOperation();
				
				if(op.isInstanceOperation()) {
				    if(log.isDebugEnabled())
				        log.debug(new StringBuffer("initOperationLookup instance-op <")
				                .append(this.getName())
				                .append(", remote=").append(isRemote)
				                .append(", api=").append(isPublicApi)
				                .append(">: ").append(op)
				                .toString());

					// Public API operations go into both the remote and the local table; any other
					// operation goes into exactly one table, chosen by its remote flag. Adding the
					// same selector again replaces the earlier operation.
					if(isPublicApi) {
						// public api: expose via rmi and local:
						this.remoteInstanceOperations.put(op.getSelector(), op);
						this.localInstanceOperations.put(op.getSelector(), op);

					} else if(isRemote) {
						this.remoteInstanceOperations.put(op.getSelector(), op);
					
					} else {
						this.localInstanceOperations.put(op.getSelector(), op);
					}
				
				} else {
                    if(log.isDebugEnabled())
                        log.debug(new StringBuffer("initOperationLookup home-op <")
                                            .append(this.getName())
                                            .append(", remote=").append(isRemote)
                                            .append(", api=").append(isPublicApi)
                                            .append(">: ").append(op)
                                            .toString());

					// Home operations are routed into the home tables by the same rules as the
					// instance operations above.
					if(isPublicApi) {
						// public api: expose via rmi and local:
						this.remoteHomeOperations.put(op.getSelector(), op);
						this.localHomeOperations.put(op.getSelector(), op);
						
					} else if(isRemote) {
						this.remoteHomeOperations.put(op.getSelector(), op);
					
					} else {
						this.localHomeOperations.put(op.getSelector(), op);
					}
				}

			}
		}
	}
	
	/**
	 * Returns null when the selector is not in the chosen table; there is no fallback to the other
	 * side.
	 */
	public HomeOperation lookupHomeOperation(String selector, boolean remote) {
		return (remote 
				? lookupRemoteHomeOperation(selector) 
				: lookupLocalHomeOperation(selector));
	}
	
	public InstanceOperation lookupInstanceOperation(String selector, boolean remote) {
		return (remote 
				? lookupRemoteInstanceOperation(selector) 
				: lookupLocalInstanceOperation(selector));
	}


	public HomeOperation lookupRemoteHomeOperation(String selector) {
		return (HomeOperation)this.remoteHomeOperations.get(selector);
	}
	
	public InstanceOperation lookupRemoteInstanceOperation(String selector) {
		return (InstanceOperation)this.remoteInstanceOperations.get(selector);
	}
	
	public HomeOperation lookupLocalHomeOperation(String selector) {
		return (HomeOperation)this.localHomeOperations.get(selector);
	}
	
	public InstanceOperation lookupLocalInstanceOperation(String selector) {
		return (InstanceOperation)this.localInstanceOperations.get(selector);
	}
	

	public EnterpriseBean createInstance() throws Throwable {
		
		// newInstance needs an accessible no-argument constructor, and the cast fails if the
		// implementation class is not a SessionBean.
		SessionBean bean = (SessionBean)this.implementationClass.newInstance();

		// Invoke on session-context operation:
		c mopResp =
		    mop.invokeCallback(this, 
		    					   null,
									bean,
									this.mopEjbSetSessionContextOperation,
									new Object[] {mop.getSharedSessionContext()});
		// A failed response rethrows its system exception first and its user exception otherwise;
		// if it failed with neither set, the bean is still returned.
		if(mopResp.failed()) {
			if(mopResp.getSystemException() != null) {
				throw mopResp.getSystemException();
			} else if(mopResp.getUserException() != null) {
				throw mopResp.getUserException();
			}
		}

		return bean;
	}
	
	public void releaseInstance(EnterpriseBean tb) {
		// Stateful beans are not pooled: the instance is only reported destroyed to the
		// transaction manager, exactly as in removeInstance.
		mop.getComponentTransactionManager().componentDestroyed(tb);

	}

	public void removeInstance(EnterpriseBean tb) {
		mop.getComponentTransactionManager().componentDestroyed(tb);
	}

	/**
	 * This component has no pool, so the size is reported as 0 and setMaxPoolSize ignores its
	 * argument.
	 */
	public int getMaxPoolSize() {
		return 0;
	}

	public void setMaxPoolSize(int value) {
	}

	
	public void setJavaCompContext(Context javaCompContxt) {
		this.javaCompContxt = javaCompContxt;
	}
	
	public Context getJavaCompContext() {
		return this.javaCompContxt;
	}
	
	
	public void setEjbHomeObject(EJBHome hs) {
		this.homeStub = hs;
	}
	
	public EJBHome getEjbHomeObject() {
		return this.homeStub;
	}
	
	public void setEjbLocalHomeObject(EJBLocalHome lh) {
		this.localHome = lh;
	}
	
	public EJBLocalHome getEjbLocalHomeObject() {
		return this.localHome;
	}
	

	/**
	 * All four counter methods synchronize on this component, so reads and increments are
	 * serialized.
	 */
	public synchronized long getCreateCount() {
		return createCount;
	}
	
	public synchronized void incrementCreateCount() {
		++createCount;
	}
	
	public synchronized long getRemoveCount() {
		return removeCount;
	}
	
	public synchronized void incrementRemoveCount() {
		++removeCount;
	}

	public void setClusteredHomeStub(Remote s) {
		this.clusterHomeStub = s;
	}
	
	public Remote getClusteredHomeStub() {
		return this.clusterHomeStub;
	}
}
