/*
 * Implements a Portable Object Adapter that forms a tree of named adapters, turns object ids into
 * object keys and IORs, and sends incoming requests to servants. The policy set passed at
 * construction picks an id generator and a servant mapper in init, and most id, servant and
 * reference calls are handed to that mapper. Incoming requests go through __createServerInvocation
 * and then __invoke, which brackets the servant call with __preinvoke and __postinvoke. A
 * synchronized counter of outstanding requests and the poaState field control destruction:
 * children are destroyed first, and teardown runs once the last request has finished.
 */
package dk.allavan.corba.core;

import com.obnefen.util.ByteBuilder;
import com.obnefen.util.NameComponent;

import dk.allavan.corba.IorDumper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHolder;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableServer.AdapterActivator;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.IdAssignmentPolicy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.NoServant;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongAdapter;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;
import org.omg.PortableServer.ServantManager;
import org.omg.PortableServer.ServantRetentionPolicy;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicy;
import org.omg.PortableServer.ThreadPolicyValue;

public class POAImpl extends LocalObject implements POA {
	static final Category log = Category.getInstance(POAImpl.class.getName());
	static final Category csiv2_log = Category.getInstance("dk.allavan.corba.CSI");
	
	private ORB orb;
	private String name;
        private String rootName;
	/**
	 * Object key of this adapter with an empty object id, returned by id() and passed to request
	 * interceptors.
	 */
	private byte [] adapter_oid;
	/**
	 * Full path from the root adapter down to this one; it is encoded into every object key and
	 * compared when a reference is mapped back to an id.
	 */
	POAName poa_name;
	private POAImpl parent;
	private Ab manager;
	private Map childMap;
	private TaggedComponent [] allComponents;
	/**
	 * The lists are created empty in init for each acceptor's profile tag and then filled by the
	 * interceptor manager and the code set step.
	 */
	private Map profileMap; // indexed by profile tags, values lists of components
	private AdapterActivator activator;
	ServantManager servantManager;
	private N policies;
	/**
	 * A single instance is created by the root constructor and passed down to every child, so all
	 * adapters in one tree share it.
	 */
	private ServerCurrent current;
	Servant   defaultServant;
	private IdGenerator id_generator;
	private K servant_mapper;

	private InvocationLock invocationMutex 	= new InvocationLock();
	/**
	 * Updated only under this object's monitor; it counts requests accepted by
	 * __incrementRequestCount that have not yet been released.
	 */
	private long invokecount;

	// Destruction
	
	static final byte POA_READY =0;
	static final byte POA_DESTROY_REQUESTED=1;
	static final byte POA_DESTROYING=2;
	static final byte POA_DESTROYED=3;
	/**
	 * Moves only forward: READY, then DESTROY_REQUESTED, then DESTROYING, then DESTROYED. It is
	 * volatile so __checkDestroy can read it without taking the monitor.
	 */
	private volatile byte poaState;

	private volatile int outstandingRequests;
	private boolean etherealizeServants;

	/**
	 * Child constructor; create_POA calls it while holding the parent's childMap lock.
	 */
	POAImpl(ORB orb,
			String name,
			POAImpl parent, 
			Ab manager,
			ServerCurrent current,
			N policies) {
		this.orb = orb;
		this.name = name;
		this.parent = parent;
		this.manager = manager;
		this.current = current;
		this.policies = policies;

                // Walks the parent links up to the root so the root's name is recorded.
                POAImpl p = this;
                while (p.parent != null) {
                    p = p.parent;
                }
                this.rootName = p.name;
                
		// Extends the parent's path by one component, for example [Root, A] plus "B" gives [Root,
		// A, B].
		poa_name = new POAName(parent.__getPOAName(), name);

		init();
	}
	
	/**
	 * Root constructor: with no parent, it creates the shared ServerCurrent itself.
	 */
	POAImpl(ORB orb,
			String name,
			Ab manager,
			N policies) {
		this.orb = orb;
		this.name = name;
		this.parent = null;
		this.manager = manager;
		this.policies = policies;
		this.current = null;

		try {
			current = new ServerCurrent(orb);
			try {
				// Registers the current under "POACurrent" so applications can resolve it through
				// the ORB.
				orb.register_initial_reference("POACurrent", current);
			} catch (InvalidName e) {
				orb.__fatal(e);
			}
		
			poa_name = new POAName(name);
		
			init();
		} catch (RuntimeException re) {
			// Any runtime failure while building the root adapter is passed to the ORB's fatal
			// handler.
			orb.__fatal(re);
		}
	}

	/**
	 * Shared setup for both constructors. It must run after policies and poa_name are set, because
	 * the id generator, mapper and adapter key are all derived from them.
	 */
	private void init() {
		this.profileMap = new HashMap(3);

		id_generator   = IdGenerator.make(policies);
		servant_mapper = K.make(policies,orb,this);

		this.childMap = new HashMap(3);
		// An empty id gives a key made only of escaped path components, each followed by a slash,
		// for example "Root/A/".
		this.adapter_oid = new ObjectKey(poa_name,new byte [0]).getBytes(orb);


		// The adapter is registered with its manager before the acceptors are read, so the manager
		// already knows about it.
		manager.__addPOA(this);
		Transport [] acceptors = null;
		try {
			acceptors = manager.getAcceptors();
		} catch (AdapterInactive e)  {
			orb.__fatal(e);
		}
		// Each acceptor's profile tag gets its own empty component list, which the steps below may
		// fill.
		for (int i =0; i < acceptors.length; i++) {
			profileMap.put(new Integer(acceptors[i].profileTag()),new ArrayList()); 
		}

		// Establish interceptor components
		dk.allavan.corba.b.a im = orb.__getInterceptorManager();
		ArrayList allComponentsList = new ArrayList();
		if (im != null) {
                    im.establishComponents("POA "+name,profileMap,allComponentsList,policies);
		}
		// Runs even when there is no interceptor manager, so the code set component is always
		// offered a chance to be added.
		orb.__addCodeSetComponent(profileMap,allComponentsList,policies);
		allComponents = new TaggedComponent[allComponentsList.size()];
		allComponentsList.toArray(allComponents);
	}

	/**
	 * Validates the policies, rejects persistent lifespan, and builds and registers the child
	 * while holding childMap's lock. Two concurrent calls with the same name therefore yield one
	 * AdapterAlreadyExists.
	 */
	public POA create_POA(String name, 
			      POAManager manager, 
			      Policy [] policies) 
		throws AdapterAlreadyExists, InvalidPolicy {
		if (name == null)
			throw new BAD_PARAM("adapter name is null");

		__checkDestroy();

		N pols   = new N(orb, policies);
		pols.validate();

                if (pols.hasPersistentPolicy()) {
                    throw new NO_IMPLEMENT("persistent POA");
                }

    		POAImpl poa = null;
    		synchronized (childMap) {
    			if (childMap.containsKey(name))
    				throw new AdapterAlreadyExists(name);
    			Ab realManager = null;
                        // With no manager given, a new one is created and named by the dotted
                        // child path. From a root child named "A", the name "B" gives prefix "A"
                        // and adapter name "A.B"; directly under the root the prefix is "" and the
                        // name stays as given.
                        if (manager == null) {
                            String prefix = poa_name.toString();
                            String adapterName;
                            if ("".equals(prefix)) {
                                adapterName = name;
                            } else {
                                adapterName = prefix + "." + name;
                            }
                            
                            realManager = orb.__create_poa_manager(pols, adapterName);
                        } else {
                            // The supplied manager must be this ORB's own implementation type, or
                            // the cast throws ClassCastException.
                            realManager = (Ab) manager;
                        }
    			poa = new POAImpl(orb,name,this,realManager,current, pols);
    			childMap.put(name,poa);
    		}
    		return poa;
	}
	
	/**
	 * The activator is asked only when the name is missing and activate is true. If it returns
	 * true, the child is expected to be in childMap by then; if it returns false, or the child is
	 * still missing, AdapterNonExistent is thrown.
	 */
	public POA find_POA(String name, boolean activate) 
		throws AdapterNonExistent {
		if (name == null)
			throw new BAD_PARAM("adapter name is null");
		__checkDestroy();

		POAImpl poa   = null;
		boolean found = true;
		if (!childMap.containsKey(name) && activate && activator != null) {
			found =  activator.unknown_adapter(this,name);
		}
		if (found) {
			poa = (POAImpl) childMap.get(name);
		}
		if (poa == null) {
			throw new AdapterNonExistent();
		}
		return poa;
	}
	
	/**
	 * Destroys children first, then this adapter. If wait_for_completion is false and requests are
	 * still running, it returns early, and the last __decrementRequestCount finishes the teardown.
	 */
	public synchronized void destroy(boolean etherealize, boolean wait_for_completion) {
		__checkDestroy();

		if (wait_for_completion) {
			// Waiting for completion from inside a request handled by this adapter would wait on
			// the request itself, so that case is rejected with BAD_INV_ORDER.
			if (current.__serverInvocationCurrent(this)) {
				throw new BAD_INV_ORDER("inside server-side invocation");
			}
		}


		// Only the caller that moves the state out of READY goes on. Later callers get false,
		// either at once or after destruction has completed.
		if (__markDestroyRequested(etherealize,wait_for_completion)) {
			Collection allChildren = childMap.values();
			// Children are copied into an array first, because each child's teardown removes it
			// from this childMap during the loop.
			POAImpl [] candidates = new POAImpl[allChildren.size()];
			allChildren.toArray(candidates);

			for (int i =0; i < candidates.length; i++) {
				POAImpl poa = candidates[i];
				if (poa != null) {
					poa.destroy(etherealize,wait_for_completion);
				}
			}

			// Returns when not waiting and requests are still outstanding; otherwise it finishes
			// now, and __waitForOutstandingRequests blocks until the count drains or times out.
			if (!(wait_for_completion || !__hasOutstandingRequests())) 
				return;
			__finishDestroy();
		}
	}

	/**
	 * Each policy factory below only checks that the adapter has not been destroyed and wraps the
	 * value; the policies are checked later, in create_POA.
	 */
	public ThreadPolicy create_thread_policy(ThreadPolicyValue value) {
		__checkDestroy();

		return new ThreadPolicyImpl(value);
	}

	public LifespanPolicy create_lifespan_policy(LifespanPolicyValue value) {
		__checkDestroy();

		return new LifespanPolicyImpl(value);
	}

	public IdUniquenessPolicy create_id_uniqueness_policy(IdUniquenessPolicyValue value) {
		__checkDestroy();

		return new IdUniquenessPolicyImpl(value);
	}

	public IdAssignmentPolicy create_id_assignment_policy(IdAssignmentPolicyValue value) {
		__checkDestroy();

		return new IdAssignmentPolicyImpl(value);
	}

	public ImplicitActivationPolicy create_implicit_activation_policy(ImplicitActivationPolicyValue value) {
		__checkDestroy();

		return new jb(value);
	}


	public ServantRetentionPolicy create_servant_retention_policy(ServantRetentionPolicyValue value) {
		__checkDestroy();

		return new ServantRetentionPolicyImpl(value);
	}

	public RequestProcessingPolicy create_request_processing_policy(RequestProcessingPolicyValue value) {
		__checkDestroy();

		return new RequestProcessingPolicyImpl(value);
	}


	public String the_name() {
		__checkDestroy();

		return name;
	}

	public POA the_parent() {
		__checkDestroy();

		return parent;
	}

	public POA [] the_children() {
		__checkDestroy();

		Collection allChildren = childMap.values();
		// Returns a snapshot array, so later changes to childMap do not show up in it.
		POA [] children = new POAImpl[allChildren.size()];
		allChildren.toArray(children);
		return children;
	}

	public POAManager the_POAManager() {
		__checkDestroy();

		return manager;
	}

	public AdapterActivator the_activator() {
		__checkDestroy();

		return activator;
	}

	public void the_activator(AdapterActivator activator) {
		__checkDestroy();

		this.activator = activator;
	}

	public ServantManager get_servant_manager() 
		throws WrongPolicy {
		__checkDestroy();

		if (!policies.hasUseServantManagerPolicy()) {
			throw new WrongPolicy();
		}
		return servantManager;
	}

	public void set_servant_manager(ServantManager servantManager) 
		throws WrongPolicy {
		__checkDestroy();

		// The mapper is updated before the field, so if the mapper throws, servantManager keeps
		// its old value.
		servant_mapper.setServantManager(servantManager);
		this.servantManager = servantManager;
	}

	public Servant get_servant() 
		throws NoServant, WrongPolicy {
		__checkDestroy();

		if (!policies.hasUseDefaultServantPolicy()) {
			throw new WrongPolicy();
		}
		if (defaultServant == null) {
			throw new NoServant();
		}
		return defaultServant;
	}

	public void set_servant(Servant servant) 
		throws WrongPolicy {
		__checkDestroy();

		if (!policies.hasUseDefaultServantPolicy()) {
			throw new WrongPolicy();
		}
		// The mapper is told of the servant before it becomes the default servant that __invoke0
		// uses.
		servant_mapper.associate(servant);
		defaultServant = servant;
	}


	public byte [] activate_object(Servant servant) 
		throws ServantAlreadyActive, WrongPolicy {
		__checkDestroy();

		// A fresh id comes from the policy-chosen generator and is returned to the caller once the
		// mapper has activated the servant under it.
		byte [] oid = id_generator.create();
		try {
			servant_mapper.activate(oid,servant);
		} catch (ObjectAlreadyActive e) {
			orb.__fatal(e);
		}

		return oid;
	}

	public void activate_object_with_id(byte [] oid, Servant servant) 
		throws ServantAlreadyActive, ObjectAlreadyActive, WrongPolicy {
		__checkDestroy();
		try {
			servant_mapper.activate(oid,servant);
		} catch (ObjectAlreadyActive e) {
			orb.__fatal(e);
		}
	}

	public void deactivate_object(byte [] oid) 
		throws ObjectNotActive, WrongPolicy {
		__checkDestroy();

		servant_mapper.deactivate(this,oid);
	}

	public org.omg.CORBA.Object create_reference(String intf_id) 
		throws WrongPolicy {
		__checkDestroy();

		byte [] oid = id_generator.create();
		return __createReference(oid,intf_id);
	}

        public org.omg.CORBA.Object create_reference_with_id(byte [] oid,
							     String intf_id) {

		__checkDestroy();
		// The generator checks the caller's id against the adapter's id policy before any
		// reference is built.
		id_generator.validate(oid);
		return __createReference(oid, intf_id);
	}

	public byte [] servant_to_id(Servant servant) 
		throws ServantNotActive, WrongPolicy {
		__checkDestroy();

		// Without the default servant policy, the servant must be retained and either be unique or
		// allow implicit activation; otherwise WrongPolicy is thrown.
		if (!policies.hasUseDefaultServantPolicy()) {
			if (!policies.hasRetainPolicy()
			    || (!policies.hasUniqueIdPolicy()
				&& !policies.hasImplicitActivationPolicy())) {
				throw new WrongPolicy();
			}
		}
		byte [] oid = servant_mapper.servant_to_id(servant,current);
		// A servant that is not yet known is activated implicitly under a new id when the policy
		// allows it; otherwise ServantNotActive is thrown.
		if (oid == null) {
			if (!policies.hasImplicitActivationPolicy())
				throw new ServantNotActive();
			
			try {
				oid = activate_object(servant);
			} catch (ServantAlreadyActive e) {
				orb.__fatal(e);
			}
		}
		return oid;
	}

	public org.omg.CORBA.Object servant_to_reference(Servant servant) 
		throws ServantNotActive, WrongPolicy {
		__checkDestroy();

		// Inside a request on this servant, the object id of that request is used.
		
		if (current.__serverInvocationActive()) {
			try {
				// Compares by identity: only the very servant now running the request reuses the
				// request's id.
				if (current.__getServant() == servant) {
					byte [] oid = current.get_object_id();
					String [] intfs = servant._all_interfaces(this,oid);
					return __createReference(oid,intfs[0]);
				}
			} catch (NoContext e) {
				orb.__fatal(e);
			}
		}
		byte [] oid = servant_to_id(servant);
		// Generic object repository id, used when the servant reports no interfaces.
		String intf_id = "IDL:omg.org/CORBA/Object:1.0";
		String [] intfs = servant._all_interfaces(this,oid);
		if (intfs != null && intfs.length != 0)
                    intf_id = intfs[0];

		return __createReference(oid,intf_id);
	}

	public Servant reference_to_servant(org.omg.CORBA.Object reference) 
		throws ObjectNotActive, WrongAdapter, WrongPolicy {
		__checkDestroy();

		if (!policies.hasRetainPolicy()
		    && !policies.hasUseDefaultServantPolicy()) {
			throw new WrongPolicy();
		}
		Servant servant = null;
		// With the default servant policy, the reference is not looked at and the default servant
		// is returned if one is set.
		if (policies.hasUseDefaultServantPolicy()) {
			servant = defaultServant;
		} else {
			byte [] oid = reference_to_id(reference);
			servant = servant_mapper.id_to_servant(oid,true);
		}
		if (servant == null) {
			throw new ObjectNotActive();
		} 
		return servant;
	}

	public byte [] reference_to_id(org.omg.CORBA.Object reference) 
		throws WrongAdapter, WrongPolicy {
		__checkDestroy();

		// The reference must be an ObjectImpl whose delegate is this ORB's ObjectDelegate; any
		// other reference fails the cast.
		IOR ior = ((ObjectDelegate)((ObjectImpl)reference)._get_delegate()).__ior();
		Transport [] acceptors = null;
		try {
			acceptors = manager.getAcceptors();
		} catch (AdapterInactive e) {
			orb.__fatal(e);
		}
		ProfileInfo [] profiles = null;
		// Acceptors are tried in order. Only the first local profile of each is parsed, and its id
		// is returned only if the key's adapter path equals this adapter's path; if no acceptor
		// matches, WrongAdapter is thrown.
		for (int i=0; i < acceptors.length; i++) {
			profiles = acceptors[i].get_local_profiles(ior);
			if (profiles.length > 0) {
				ObjectKey key = new ObjectKey();
				if (key.parse(orb,profiles[0].key)) {
					if (key.getPOAName().equals(poa_name)) {
						return key.getOID();
					}
				}
			}


		}

		throw new WrongAdapter();
	}


	public Servant id_to_servant(byte [] oid) 
		throws ObjectNotActive, WrongPolicy {
		__checkDestroy();

		if (!policies.hasRetainPolicy() 
		    && !policies.hasUseDefaultServantPolicy()) {			
			throw new WrongPolicy();
		}
		Servant servant = servant_mapper.id_to_servant(oid,true);
		if (servant == null)
			throw new ObjectNotActive();
		
		return servant;
	}

	public org.omg.CORBA.Object id_to_reference(byte [] oid) 
		throws ObjectNotActive, WrongPolicy {
		__checkDestroy();

		if (!policies.hasRetainPolicy())
			throw new WrongPolicy();

		// Unlike id_to_servant, this lookup passes false to the mapper; the rest of the result is
		// built from the servant's first reported interface.
		Servant servant = servant_mapper.id_to_servant(oid,false);
		if (servant == null) {
			throw new ObjectNotActive();
		}
		String [] intfs = servant._all_interfaces(this,oid);
		String intf = intfs[0];
		return __createReference(oid,intf);
	}

	/**
	 * Reference creation is left to the ORB's object factory, which is given this adapter, the id
	 * and the repository id.
	 */
	org.omg.CORBA.Object __createReference(byte [] oid, String intf_id) {
		return orb.__getObjectFactory().createObject(this,oid,intf_id);
	}

	/**
	 * Builds the full object key for an id under this adapter's path; ObjectKey.getBytes shows the
	 * layout.
	 */
	byte [] __getKey(byte [] oid) {
                return new ObjectKey(poa_name,oid).getBytes(orb);
	}

	/**
	 * Builds an IOR with no profiles and lets each acceptor add its own profiles to the holder, so
	 * the final profile list depends on the manager's acceptors.
	 */
	IOR __createIOR(byte [] ior_key, String intf_id) {
		IOR ior = new IOR();
		ior.type_id = intf_id;
		ior.profiles = new TaggedProfile[0];

		Transport [] acceptors = null;
		try {
			acceptors = manager.getAcceptors();
		} catch (AdapterInactive e) {
			orb.__fatal(e);
		}
		// The same template is reused for every acceptor; only its components array is replaced on
		// each pass.
		ProfileInfo profileTemplate = new ProfileInfo();
		profileTemplate.major = manager.giop_major;
		profileTemplate.minor = manager.giop_minor;
		profileTemplate.key   = ior_key;
		IORHolder iorHolder = new IORHolder();
		iorHolder.value = ior;

		for (int i = 0; i < acceptors.length; i++) {
			
			Integer id = new Integer(acceptors[i].profileTag());
			List components = (List) profileMap.get(id);
			// The components are the shared ones followed by those for this profile tag. For
			// example, two shared components and one for the tag give an array of three, with the
			// tag's component last.
			if (components != null && components.size() > 0) {
				int l = allComponents.length;
				profileTemplate.components = new TaggedComponent[l+components.size()];

				System.arraycopy(allComponents,0,profileTemplate.components,0,l);
				
				for (int k =0; k < components.size(); k++) {
					profileTemplate.components[l+k] = (TaggedComponent) components.get(k);
				}
			} else {
				profileTemplate.components = allComponents;	
			}
			acceptors[i].add_profiles(profileTemplate,iorHolder);
		}

		if (csiv2_log.isDebugEnabled()) {
			new IorDumper(orb).dump_ior(csiv2_log,iorHolder.value);
		}


		return iorHolder.value;
	}

	/**
	 * Counts the request in before building it. If building or the interceptor receive step fails,
	 * the count is released at once and the error or forward is recorded on the request. On
	 * success the count stays held until __invoke releases it, so each returned request must be
	 * passed to __invoke exactly once.
	 */
	public ServerRequest __createServerInvocation(byte [] oid,
							 ReplyTerminator transport,
							 ProfileInfo prof,		
							 int req_id,
							 String operation,
							 CdrInputStream  input, 
							 org.omg.IOP.ServiceContext [] sc_list) {
		ServerRequest request = null;
		// When the adapter is not ready, the call blocks until destruction ends and then returns
		// null.
		if (__incrementRequestCount()) {
			try {
				request = new Fb(orb,transport,prof,req_id,operation,input,sc_list,this,oid);
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.0");
				request.receiveRequestServiceContexts(policies,this.adapter_oid,oid);
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.1");
			} catch (org.omg.CORBA.SystemException e) {
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.2");
				try {
					request.setSystemException(e);
				} finally {
                                        log.debug("SystemException in interceptor",e);
					__decrementRequestCount();
				}
			} catch (y e) {
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.3");
				try {
					request.setLocationForward(e.getIor(),e.isPermanent());
				} finally {
                                        log.debug("LocationForward in interceptor",e);
					__decrementRequestCount();
				}
			} catch (Throwable t) {
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.4");
				log.error("exception creating server invocation",t);
				try {
					request.setSystemException(new org.omg.CORBA.INTERNAL("creating server invocation"));
				} finally {
					__decrementRequestCount();
				}
			} finally {
				if (log.isDebugEnabled()) log.debug("INTERCEPTOR receive.5");
			}
			
		} 
		return request;
	}


	/**
	 * The finally block releases the count taken in __createServerInvocation, whatever happens in
	 * the call.
	 */
	public void __invoke(byte [] oid,
			     Fb request) {

		try {
			__invoke0(oid,request);
		} finally {
			__decrementRequestCount();
		}
	}

	/**
	 * Finds the servant, either the default one or through the mapper, which may fill the cookie,
	 * and runs the call between __preinvoke and __postinvoke. Failures are turned into a reply: a
	 * forward stays a forward, system exceptions pass through, and any other exception or
	 * throwable becomes UNKNOWN.
	 */
	public void __invoke0(byte [] oid,
			     Fb request) {
		String operation = request.getOperation();

		try {

			CookieHolder cookieHolder = new CookieHolder();
			Servant servant = null;
			if (policies.hasUseDefaultServantPolicy()) {
				servant = defaultServant;
			} else {
				servant = servant_mapper.locate(oid,this,operation,cookieHolder);
			}

			if (servant != null) {
				__preinvoke(operation,oid,servant,cookieHolder.value);
				
				try {
					__servant_invoke(request,servant);
				} finally {
					// Skips __postinvoke if the request already ran it, so the frame pushed on the
					// current is not popped twice.
					if (!request.didCallPostinvoke()) {
						__postinvoke();
					}
				}
			} else {
				// With no servant, _non_existent gets a normal reply of true; every other
				// operation gets OBJECT_NOT_EXIST.
				if (operation.equals("_non_existent")) {
					request.preUnmarshal();
					request.postUnmarshal();
					
					CdrOutputStream output = request.preMarshal();
					output.write_boolean(true);
					request.postMarshal();
				} else {
					request.setSystemException(new org.omg.CORBA.OBJECT_NOT_EXIST());
				}
								
			}
		} catch (y e) {
			if (log.isDebugEnabled()) log.debug("invoke::LocationForwardException",e);
			request.setLocationForward(e.getIor(),e.isPermanent());

		} catch (org.omg.CORBA.SystemException se) {
			if (log.isDebugEnabled()) log.debug("invoke::SystemException",se);
			request.setSystemException(se);
		} catch (Exception e) {
			if (log.isDebugEnabled()) log.debug("invoke::Exception",e);
			request.setSystemException(new org.omg.CORBA.UNKNOWN());
		} catch (Throwable e) {
			log.error("invoke::Throwable",e);
			request.setSystemException(new org.omg.CORBA.UNKNOWN());
		}

		// A user exception recorded during the call is completed here, after the exception
		// handlers, because the servant path skips postMarshal in that case.
		if (request.userExceptionHappened()) {
			request.endUserException();
		} 
			 
	}

	// The request controls
	// preUnmarshal,postUnmarshal,preMarshal,postMarshal
	private void __servant_invoke(Fb request, Servant servant) 
		throws y {
		__servant_invoke0(request,servant);
	}

	/**
	 * Sets the servant on the request, answers three built-in operations directly, and gives every
	 * other operation to the servant's InvokeHandler. Each branch follows the order preUnmarshal,
	 * postUnmarshal, preMarshal, postMarshal.
	 */
	private void __servant_invoke0(Fb request, Servant servant) 
		throws y {
		request.setServant(servant);
		String operation = request.getOperation();

		// Built-in support for _is_a,_non_existent and _interface.
		// Only operation names starting with an underscore are checked.
		if (operation.charAt(0) == '_') {
			if (operation.equals("_interface")) {
				request.preUnmarshal();
				request.postUnmarshal();

				org.omg.CORBA.Object retval = A.get_interface(servant);
				CdrOutputStream output = request.preMarshal();

				try {
					output.write_Object(retval);
				} catch (org.omg.CORBA.SystemException e) {
					request.marshalEx(e);					
				}

				request.postMarshal();
				return;
			} else if (operation.equals("_is_a")) {
				CdrInputStream input = request.preUnmarshal();
				String repo_id = null;
				try {
					repo_id = input.read_string();
				} catch (org.omg.CORBA.SystemException e) {
					// The unmarshal error is handed to the request; servant._is_a is still called
					// after it, with whatever repo_id then holds.
					request.unmarshalEx(e);
				}

				request.postUnmarshal();
				
				if (log.isDebugEnabled()) log.debug("invoking _is_a "+repo_id);
				boolean retval = servant._is_a(repo_id);
				if (log.isDebugEnabled()) log.debug("invoking _is_a "+repo_id+" => "+retval);
				CdrOutputStream output = request.preMarshal();
				try {
					output.write_boolean(retval);
				} catch (org.omg.CORBA.SystemException e) {
					request.marshalEx(e);
				}
				request.postMarshal();				
				return;
			} else if (operation.equals("_non_existent")) {
				request.preUnmarshal();
				request.postUnmarshal();

				boolean retval = servant._non_existent();
				CdrOutputStream output = request.preMarshal();
				try {
					output.write_boolean(retval);					
				} catch (org.omg.CORBA.SystemException e) {
					request.marshalEx(e);
				}
				request.postMarshal();
				return;
			} 
		}

		if (servant instanceof InvokeHandler) {
			try {
				InvokeHandler handler = (InvokeHandler) servant;

				CdrInputStream input = request.preUnmarshal();

				request.postUnmarshal();

				try {
					// The returned stream must be the request's own output stream.
					if (handler._invoke(operation,input,request) != request.getOutput()) {
						orb.__fatal("returned output stream is illegal");
					}
					// When the servant raised a user exception, marshalling is completed in
					// __invoke0 through endUserException.
					if (!request.userExceptionHappened()) {
						request.postMarshal();
					}
				} catch (org.omg.CORBA.SystemException e) {	
					request.setSystemException(e);
				} 
			} catch (J e) {
				// Intentionally ignored.
			}
		} else {
			orb.__fatal("unsupported servant "+servant.getClass());
		}
	}

	// Destruction
	private void __checkDestroy() {
		// Only the final state is rejected, so calls made while destruction is requested or in
		// progress still go ahead.
		if (poaState == POA_DESTROYED) {
			throw new OBJECT_NOT_EXIST("POA has been destroyed");
		}
	}

	/**
	 * Returns true only for the first caller, which records the etherealize choice. A later caller
	 * that waits blocks on this monitor until __markDestroyCompleted notifies it; interrupts are
	 * ignored and the wait resumes.
	 */
	private synchronized boolean __markDestroyRequested(boolean etherealize, boolean wait_for_completion) {
		if (poaState != POA_READY) {
			// destroy request in progress
			if (!wait_for_completion)
				return false;
			
			while (poaState != POA_DESTROYED) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
			return false;
		}

		this.etherealizeServants = etherealize;
		poaState = POA_DESTROY_REQUESTED;
		return true;
	}

	/**
	 * Wakes every thread blocked in __markDestroyRequested or __incrementRequestCount.
	 */
	private synchronized void __markDestroyCompleted() {
		this.poaState = POA_DESTROYED;
		this.notifyAll();
	}

	synchronized boolean __incrementRequestCount() {
		if (poaState != POA_READY) {
			// Not ready: wait until destruction has completed, then reject the request.
                        while (poaState != POA_DESTROYED) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
			return false;
		}
		++outstandingRequests;
		return true;
	}

	/**
	 * When the count reaches zero, waiters in __waitForOutstandingRequests are woken. If
	 * destruction was requested, the thread releasing the last request finishes it, and true is
	 * returned.
	 */
	synchronized boolean __decrementRequestCount() {
		if (outstandingRequests <= 0) {
			orb.__fatal("outstandingRequests below zero");
		}
		--outstandingRequests;
		if (outstandingRequests == 0) {
			this.notifyAll();
			if (poaState == POA_DESTROY_REQUESTED) {
				__finishDestroy();
				return true;
			}
		}
		return false;
	}


	/**
	 * Waits until no requests are outstanding or the ORB's shutdown.timeout has passed (default
	 * 10000 ms; zero or less waits with no limit). With the default, a wake-up after 4000 ms
	 * leaves 6000 ms to wait. The change from DESTROY_REQUESTED to DESTROYING makes only one
	 * caller return true.
	 */
	synchronized boolean __waitForOutstandingRequests() {
		long stopTime = System.currentTimeMillis();
		boolean timedOut = false;

	        String key = "obnefen.corba.shutdown.timeout";
	        System.getProperty(key, "10000");

		long SHUTDOWN_TIMEOUT_MILLIS = orb.__getIntProperty("shutdown.timeout", 10000);

		while (outstandingRequests > 0 && !timedOut) {
			if (log.isDebugEnabled()) log.debug("outstandingRequests="+outstandingRequests);
			try {
				if (SHUTDOWN_TIMEOUT_MILLIS > 0) {
					// The remaining time is measured from the start of the whole wait, so repeated
					// wake-ups do not extend the limit.
					long sleepTime = stopTime + SHUTDOWN_TIMEOUT_MILLIS -
						System.currentTimeMillis();
					if (sleepTime > 0) {
						this.wait(sleepTime);
					} else {
						timedOut = true;
					}
				} else {
					// No timeout: wait until notified.
					this.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		if (poaState != POA_DESTROY_REQUESTED) {
			return false;
		}
		poaState = POA_DESTROYING;

		return true;
	}

	private synchronized boolean __hasOutstandingRequests() {
		if (outstandingRequests > 0) {
			return true;
		}
		return false;
	}


	private boolean __isDestroyed() {
		if (poaState == POA_DESTROYED) {
			return true;
		}
		return false;
	}

	/**
	 * Does teardown only for the caller that wins __waitForOutstandingRequests. It deregisters
	 * from the manager, the ORB and the parent, destroys the mapper, and last of all marks the
	 * adapter destroyed, which releases blocked threads.
	 */
	private void __finishDestroy() {
		// Finish for real
		if (__waitForOutstandingRequests()) {
			manager.__removePOA(this);
			orb.__unregister(this);
			if (parent != null) {
				// The parent's childMap lock is the same one create_POA holds, so removal does not
				// race with adding a child.
				synchronized (parent.childMap) {
					parent.childMap.remove(name);
				}
			}
			if (manager != null) {
				if (policies.hasPersistentPolicy()) {
					throw new NO_IMPLEMENT();
				}
			}
			servant_mapper.destroy(this,etherealizeServants);

			activator = null;						

			__markDestroyCompleted();
		}
	}

	public POAName __getPOAName() {
		return poa_name;
	}


	// Name for internal use
	public static class POAName  {
		public final NameComponent [] path;

		POAName(String name) {
			this.path = new NameComponent[] { new NameComponent(name) };
		}

		POAName(POAName parent,String name) {
			int n = parent.path.length;
			this.path = new NameComponent[n+1];
			for (int i = 0; i < n; i++) {
				this.path[i] = parent.path[i];
			}
			this.path[n] = new NameComponent(name);
		}
		POAName(NameComponent [] path) {
			this.path = path;	
		}

		/**
		 * Skips the root component and joins the rest with dots, so [Root, A, B] gives "A.B" and
		 * the root alone gives "".
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < path.length; i++) {
				if (i != 1)
					sb.append('.');
				sb.append(path[i].toString());
			}
			return sb.toString();
		}

		/**
		 * Returns null for a one-component path, which is the root.
		 */
		public POAName parent() {
			if (path.length == 1)
				return null;
			NameComponent[] parent_path = new NameComponent[path.length-1];
			for (int i = 0; i < path.length-1; i++) 
				parent_path[i] = path[i];

			return new POAName(parent_path);
		}

		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof POAName))
				return false;
			POAName poaName = (POAName) o;
			if (this.path.length != poaName.path.length) {
				return false;
			}
			for (int i = path.length-1; i >= 0; --i) {
				if (!this.path[i].equals(poaName.path[i])) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Adds up the component hashes, so equal paths give equal hash codes as equals requires.
		 */
		public int hashCode() {
			int sum = 0;
			for (int i = 0; i < path.length; i++) {
				sum += path[i].hashCode();
			}
			return sum;
		}
	}

	/**
	 * Encodes an adapter path and an object id into one key, and decodes such a key back. The
	 * encoded bytes are cached after the first getBytes call.
	 */
	static class ObjectKey {
		private byte [] key;
		private POAName poa_name;
		private byte [] oid;

		byte [] getOID() {
			return oid;
		}
		POAName getPOAName() {
			return poa_name;
		}

		ObjectKey() {
		}

		ObjectKey(POAName poa_name, byte [] oid) {
			this.poa_name = poa_name;
			this.oid   = oid;
		}

		final byte escape = '\\';
		final byte slash  = '/';

		/**
		 * Each path component is written with slash and backslash bytes escaped by a backslash and
		 * is followed by a slash, then the escaped id bytes follow. For example, path [Root, A]
		 * with id bytes "x/y" gives "Root/A/x\/y".
		 */
		byte [] getBytes(ORB orb) {
			if (key == null) {
				ByteBuilder buf = new ByteBuilder();
				
				NameComponent [] path = poa_name.path;
				for (int i =0; i < path.length; i++) {
					NameComponent ncomp = path[i];
					for (int k = 0; k < ncomp.length(); k++) {
						byte b = ncomp.byteAt(k);
						if (b == slash || b == escape) {
							buf.append((byte)escape);
						}
						buf.append(b);
					}
					buf.append((byte)slash);
				}
				for (int i = 0; i < oid.length; i++) {
					byte b = oid[i];
					if (b == slash || b == escape) {
						buf.append((byte)escape);
					}
					buf.append(b);
				}

				key = buf.toByteArray();
			}
			return key;
		}

		/**
		 * Reverses getBytes: each unescaped slash ends a path component, and the bytes after the
		 * last slash become the id. A backslash as the final byte makes it return false; every
		 * other key returns true, even one with no slash.
		 */
		boolean parse(ORB orb,byte [] key) {
			this.key = key;
			this.poa_name = null;
			this.oid = null;
			
			ArrayList components = new ArrayList();
			ByteBuilder bb = new ByteBuilder();
			for (int i = 0; i < key.length; i++) {
				if (key[i] == escape) {
					i++;
					if (i == key.length)
						return false;
					bb.append(key[i]);
				} else if (key[i] == slash) {
					components.add(bb.toByteString());
					bb = new ByteBuilder();
				} else {
					bb.append(key[i]);
				}
			}			
			oid = bb.toByteArray();
			
			NameComponent [] path = new NameComponent[components.size()];
			components.toArray(path);
			
			poa_name = new POAName(path); 

			return true;
		}
	}

	/**
	 * Does nothing unless the mapper chosen for the policies is an EtherealizingMapper.
	 */
	void __etheralize() {
        if (servant_mapper instanceof EtherealizingMapper) {
            ((EtherealizingMapper) servant_mapper).etherealize(this);
        }
	}


	/**
	 * Runs in this order: the mapper hook, then the request frame pushed on the shared current,
	 * then, under the single thread policy, the adapter's lock. __postinvoke undoes these in
	 * reverse.
	 */
	void __preinvoke(String operation, byte [] oid, Servant servant, Object cookie) {

		servant_mapper.preinvoke(oid);
		current.__preinvoke(this,servant,operation,oid,cookie);

		if (policies.hasSingleThreadPolicy()) {
			invocationMutex.lock();
		}
	}

	void __postinvoke() {
		if (policies.hasSingleThreadPolicy()) {
			invocationMutex.unlock();
                }
 
		// The popped frame supplies the servant, operation, id and cookie recorded by __preinvoke,
		// so the mapper's post-invoke hook sees the same values.
		ServerCurrent.Frame inv = current.__postinvoke();
		servant_mapper.postinvoke(this,inv.servant,inv.operation, inv.oid,inv.cookie);
	}

	/**
	 * Synchronized on the adapter, so these lookups run one at a time and also wait while destroy
	 * or the request counter hold the monitor.
	 */
	synchronized L __getServantObject(byte [] oid,PolicyList servantLookup)
		throws y {
		return servant_mapper.getServantObject(this,oid,servantLookup);
	}

	public byte[] id()
	{
		return adapter_oid;
	}
}
