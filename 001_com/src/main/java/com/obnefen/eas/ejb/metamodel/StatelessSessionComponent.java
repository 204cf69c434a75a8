/*
 * Stateless session component metadata that keeps selector-keyed operation tables and a shared
 * pool of ready bean instances. init builds the tables and then sizes the pool. createInstance
 * hands out the most recently released bean that has not idled past the timeout, or builds a new
 * one. A new bean gets the shared session context and then its create() home operation through the
 * MOP. releaseInstance returns beans to the pool while it is below the maximum size, recording
 * release times when an idle timeout is set, and setMaxPoolSize trims the pool to a new limit.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.comm.ObjectID;
import com.obnefen.eas.api.metamodel.EjbMOPStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.impl.StatelessSessionComponentBase;
import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.f;
import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.util.FastHashMap;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.SessionBean;
import javax.naming.Context;

import org.apache.log4j.Category;

/**
 * This class represents a single EJB component in the system. It is unique
 * for all the instances of the component, in that the codebase i.e. classes,
 * interfaces, method information are all shared amoung components. For each
 * component there is one shared instance pool, localHome and home object.
 */
public class StatelessSessionComponent extends StatelessSessionComponentBase
							   implements Z, EjbMOPStatelessSessionComponent {
    private static final Category log = Category.getInstance(StatelessSessionComponent.class.getName());
    
	/**
	 * Selector of the no-argument create home operation, which createPooledInstance runs on every
	 * new bean.
	 */
	private static final String SEL_CREATE = "create()".intern();

	public boolean isStateless() {
		return true;
	}
	
	public boolean isStateful() {
		return false;
	}


	// MOP: Special operations:
	
	protected l mopEjbSetSessionContextOperation;
	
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
	
	
	// Run-time objects:
	
	protected Context javaCompContxt;
	/**
	 * Idle pooled beans, used as a stack from the end. When an idle timeout is set, instanceTimes
	 * holds the release time in milliseconds at the same index. The two lists must always be added
	 * to and removed from together, under the lock on instances.
	 */
	protected List instances;
	protected List instanceTimes;
	protected MOP mop;
	protected long createCount;
	protected long removeCount;
	protected f singletonMetaObject;
	protected b singletonEjbID;
	protected Remote clusterHomeStub;
	protected EJBHome homeStub;
	protected EJBLocalHome localHome;
	
	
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
	
	
	/**
	 * instances stays null until this runs, so createInstance, releaseInstance and the pool
	 * trimming in setMaxPoolSize depend on init having completed.
	 */
	public void init() throws Throwable {
		this.initOperationLookup();
		this.initSharedInstancePool();
	}
	
	protected void initSharedInstancePool() throws Throwable {		
		int defaultPoolSize = this.getDefaultPoolSize();
        if (log.isDebugEnabled())
            log.debug(new StringBuffer("initSharedInstancePool: defaultPoolSize=")
                    .append(defaultPoolSize)
                    .toString());
		// Raises the maximum to at least the default size, through the superclass setter so that
		// the trimming override is bypassed. Example: a maximum of 0 with a default of 10 becomes
		// 10.
		if(this.getMaxPoolSize() < defaultPoolSize) {
			super.setMaxPoolSize(defaultPoolSize);
		}
		
		this.instances = new ArrayList(this.getMaxPoolSize());
		// Release times are tracked only when an idle timeout is set; with a timeout of 0,
		// instanceTimes stays null and pooled beans never expire.
		if (this.getIdleTimeout() != 0) {
			this.instanceTimes = new ArrayList(this.getMaxPoolSize());
		}
	}
	
	
	protected void initOperationLookup() {
		this.remoteInstanceOperations = new FastHashMap();
		this.remoteHomeOperations = new FastHashMap();
		this.localInstanceOperations = new FastHashMap();
		this.localHomeOperations = new FastHashMap();
		
		EjbOperation ops[] = getOperations();
		for(int i=0; i<ops.length; i++) {
			MetaOperation op = (MetaOperation)ops[i];
			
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

			} else if(EjbTimeoutOperation.SELECTOR == op.getSelector()) {
				this.localInstanceOperations.put(op.getSelector(), op);
			}
		}	
	}
	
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
		// Read once before locking, so every pooled bean is judged against the same moment.
		long time = System.currentTimeMillis();
		
		synchronized(this.instances) {
			int n;

			// Pooled instances that have been idle too long are discarded:
			while((n = instances.size()) > 0) {
				// Pops the most recently released bean and takes it out of the pool before
				// checking its age, so an expired bean is dropped, not put back.
				SessionBean sb = (SessionBean)instances.remove(n - 1);

				if(this.getIdleTimeout() != 0) {
					Long l = (Long)instanceTimes.remove(n - 1);
					long t = l.longValue();

					// The idle timeout is treated as seconds. Example: a bean released at 10,000
					// ms with a timeout of 30 expires at 40,000. At time 45,000 it is dropped and
					// the loop tries the next bean; at 35,000 it is returned.
					t += (1000L * this.getIdleTimeout());
					if(t >= time) {
						return sb;
					}
					
				} else {
					return sb;
				}
			}
		}

		// Reached when the pool is empty or every pooled bean had expired; the new bean is built
		// outside the lock.
		return (SessionBean)this.createPooledInstance();
	}
	
	public void setMaxPoolSize(int newSize) {
		super.setMaxPoolSize(newSize);


		if (this.instances != null) {
			synchronized(this.instances) {
				// Drops the newest entries until the pool fits, removing from the end of
				// instanceTimes as well so that both lists stay aligned. A size of 0 empties the
				// pool.
				while (this.instances.size() > newSize) {
					this.instances.remove(this.instances.size() - 1);

					if (this.instanceTimes != null) {
						this.instanceTimes.remove(this.instanceTimes.size() - 1);
					}
				}
			}
		}
	}
	
	public void releaseInstance(EnterpriseBean tb) {

		// The bean is reported destroyed before any pooling decision, even when tb is null.
		this.mop.getComponentTransactionManager().componentDestroyed(tb);

		if(tb != null) {
			synchronized(this.instances) {
				// When the pool is full the bean is not kept. A time is recorded only when a bean
				// is actually pooled, so both lists stay the same length.
				if(this.instances.size() < this.getMaxPoolSize()) {
					this.instances.add(tb);
					if(this.getIdleTimeout() != 0) {
						instanceTimes.add(new Long(System.currentTimeMillis()));
					}
				}
			}
		} else {
			log.warn("releaseInstance() called with null arg");
		}
	}

	/**
	 * Unlike releaseInstance, this never puts the bean back in the pool.
	 */
	public void removeInstance(EnterpriseBean tb) {
		this.mop.getComponentTransactionManager().componentDestroyed(tb);
	}
	
	public void setSingletonInstanceMetaObject(f singletonMetaObject) {
		this.singletonMetaObject = singletonMetaObject;
	}
	
	public f getSingletonInstanceMetaObject() {
		return this.singletonMetaObject;
	}
	
	public void setSingletonEjbID(b singletonEjbID) {
		this.singletonEjbID = singletonEjbID;
	}
	
	public b getSingletonEjbID() {
		return this.singletonEjbID;
	}
	
	public ObjectID getSingletonObjectID() {
		return this.singletonEjbID;
	}
	
	/**
	 * Builds a fresh bean in two callback steps, session context first and then create(). Each
	 * step stops on failure, rethrowing the system exception before the user exception.
	 */
	protected Object createPooledInstance() throws Throwable {
		SessionBean bean = (SessionBean)this.implementationClass.newInstance();

		// Invoke on session-context operation:
		c mopResp =
		    mop.invokeCallback(this, 
		    					   null,
									bean,
									this.mopEjbSetSessionContextOperation,
									new Object[] {mop.getSharedSessionContext()});
		if(mopResp.failed()) {
			if(mopResp.getSystemException() != null) {
				Throwable t = mopResp.getSystemException();
// Only a system exception from the context step is logged before it is rethrown.
log.error("Exception", t);
				throw t;
			} else if(mopResp.getUserException() != null) {
				// The user exception is cast to Exception here, while the create step below throws
				// it as a plain Throwable.
				throw (Exception)mopResp.getUserException();
			}
		}

		// create() is looked up in the remote home table first and then in the local one, so it is
		// found in whichever table holds it.
		HomeOperation createOp = 
			this.lookupRemoteHomeOperation(StatelessSessionComponent.SEL_CREATE);
		if(createOp == null) {
			createOp  = this.lookupLocalHomeOperation(StatelessSessionComponent.SEL_CREATE);
		}

		// Invoke on create operation:
		mopResp = 
			mop.invokeCallback(this,
									mop.createSessionInstanceID(this),
									bean,
									createOp,
									MetaOperation.NULL_ARG);
		// Unlike the context step, this call passes a newly created session instance ID and no
		// arguments, and its failures are rethrown without logging.
		if(mopResp.failed()) {
			if(mopResp.getSystemException() != null) {
				throw mopResp.getSystemException();
			} else if(mopResp.getUserException() != null) {
				throw mopResp.getUserException();
			}
		}
		
		return bean;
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
	 * The counters share this component's monitor, so reads and increments of both are serialized.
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
