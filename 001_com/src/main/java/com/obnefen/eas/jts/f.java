/*
 * Serves CORBA CosTransactions TransactionFactory requests and keeps a registry of live
 * transactions that incoming requests are resolved against. The constructor builds four child POAs
 * under jts_poa, one each for control, coordinator, terminator and factory objects, and then makes
 * the factory's own reference. create makes a transaction object and records it in txMap under its
 * otid bytes. On each later request, a servant locator looks up the request's object id in txMap,
 * so a reference works only until forget removes its entry. The thread pool and recovery manager
 * are fetched lazily from the bean context and dropped when revoked.
 */
package com.obnefen.eas.jts;

import com.obnefen.eas.api.service.JTSEventListener;
import com.obnefen.eas.api.service.q;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.util.i;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TooManyListenersException;

import org.apache.log4j.Category;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.TransactionFactory;
import org.omg.CosTransactions.otid_t;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicyValue;

final public class f 
extends org.omg.CosTransactions.TransactionFactoryPOA 
implements BeanContextChild, BeanContextServiceRevokedListener {
	
	/**
	 * The context must be a BeanContextServices before getThreadPool or getRecoveryManager run,
	 * because both cast it to that type to look up services.
	 */
	public 
	void setBeanContext(BeanContext bc) {
		this.ctx = bc;
	}
	public 
	BeanContext getBeanContext() {
		return ctx;
	}
	
	/**
	 * These four methods discard the listener, so no property or veto change events are ever
	 * delivered.
	 */
	public void addPropertyChangeListener(String prop, PropertyChangeListener l) {}
	public void addVetoableChangeListener(String prop, VetoableChangeListener l) {}
	public void removePropertyChangeListener(String prop, PropertyChangeListener l) {}
	public void removeVetoableChangeListener(String prop, VetoableChangeListener l) {}
	
	private JTSEventListener listener;
	private BeanContext ctx;
	/**
	 * Maps TransactionKey to the ctrl field of each registered transaction. The locators cast
	 * values to b and recreate casts them to Control, so each stored value must be both. All
	 * access goes through synchronized methods of this object.
	 */
	Map txMap = new HashMap();
	
	private i threadpool;
	private q recoveryManager;
	
	static Category log = Category.getInstance(f.class.getName());

	ORB orb;

	POA jts_poa; 
	
	p self;
	
	POA factory_poa;
	POA control_poa;
	POA coordinator_poa;
	POA terminator_poa;

	/**
	 * The service is fetched once and cached until serviceRevoked clears it. This object is passed
	 * as requestor, child and revocation listener. If the lookup throws, the error is logged and
	 * null is returned, and the next call tries again.
	 */
	i getThreadPool() {
		if (threadpool == null) {
			try {
				threadpool = (i) ((BeanContextServices) getBeanContext()).getService(this, this, i.class, null, this);
			} catch (final TooManyListenersException e) {
				log.error("cannot llokup threadpool service");
			}
		}
		return threadpool;
	}

	/**
	 * Clearing the cached field makes the next getter call look the service up afresh.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void serviceRevoked(final BeanContextServiceRevokedEvent event) {
		final Class service = event.getServiceClass();
		if (service == i.class) {
			threadpool = null;
		} else if (event.getServiceClass() == q.class) {
			recoveryManager = null;
		}
	}

	public TransactionFactory getObject() {
		return self;
	}

	public POA getPOA() {
		return jts_poa;
	}

	public ORB getORB() {
		return orb;
	}
			
	/**
	 * setup_poas must run first, because self's reference is made in factory_poa. Its object id is
	 * the platform-default byte encoding of the text "TransactionFactory". FactoryLocator answers
	 * any id with this object.
	 */
	f(final ORB orb, final POA jts_poa, final JTSEventListener listener) throws KernletInitException {
		
		this.orb = orb;
		this.jts_poa = jts_poa; 
		this.listener = listener;
		setup_poas();
		
		this.self = new p(this, 
				((org.omg.CORBA.portable.ObjectImpl) 
					factory_poa.create_reference_with_id(
						"TransactionFactory".getBytes(), 
						_all_interfaces(
							factory_poa, 
							"TransactionFactory".getBytes())[0])
				)._get_delegate());		
	}
	
	public org.omg.CosTransactions.Control 
	create(int timeout) {
		// Zero means the caller gave no timeout, so 60 is used; for example, create(0) builds c
		// with 60. Other values, negative ones included, pass through unchanged.
		if (timeout == 0) timeout = 60;
		c ctrl = new c(this, timeout, listener);
		// Registering before the reference is returned lets the locators find the transaction on
		// the first call made through that reference.
		register(ctrl);
		return ctrl.ctrl.getObject();
	}

	/**
	 * A second transaction with the same otid bytes replaces the first in the map.
	 */
	private synchronized void register(final c ctrl) {
		txMap.put(new TransactionKey(ctrl.otid), ctrl.ctrl);
	}

	private synchronized b getControlServant(final TransactionKey key) {
		return (b) txMap.get(key);
	}

	/**
	 * After removal, requests on the transaction's references get OBJECT_NOT_EXIST from the
	 * locators, and recreate throws INVALID_TRANSACTION for it.
	 */
	synchronized void forget(final c ctrl) {
		txMap.remove(new TransactionKey(ctrl.otid));
	}

	/**
	 * No transaction is created. The incoming context's otid must already be registered here, and
	 * the stored entry is returned.
	 */
	public synchronized org.omg.CosTransactions.Control 
	recreate(final PropagationContext ctx) {
		final Object ctrl = txMap.get(new TransactionKey(ctx.current.otid));
		if (null == ctrl) throw new INVALID_TRANSACTION();
		return (org.omg.CosTransactions.Control) ctrl;
	}
		
	/**
	 * Holds the byte array itself, not a copy, and compares by content. A key rebuilt from a
	 * request's object id therefore matches the key stored from the otid. Changing the array after
	 * insertion would break the lookup.
	 */
	static class TransactionKey {
		byte[] data;
		TransactionKey(final otid_t tid) { data = tid.tid; }
		TransactionKey(final byte[] data) { this.data = data; }
		@Override
		public boolean equals(final Object o) { 
			try {
				return Arrays.equals(data, ((TransactionKey) o).data);
			} catch (final ClassCastException cce) {
				return false;
			}
		}
		/**
		 * Shift binds tighter than xor, so each step is (rc << 1) ^ byte, and the byte is
		 * sign-extended. For {1, 2}: 0<<1^1 = 1, then 1<<1^2 = 0. Equal arrays always give equal
		 * hashes, which keeps this consistent with equals.
		 */
		@Override
		public int hashCode() {
			int rc = 0;
			for (int i=0; i<data.length; i++) {
				rc = rc << 1 ^ data[i];
			}
			return rc;
		}
	}
	
	/**
	 * USE_SERVANT_MANAGER with NON_RETAIN means the POA keeps no servants and asks the locator on
	 * every request. USER_ID lets the export methods choose the object ids.
	 */
	void setup_poas() {
		final ArrayList policies = new ArrayList();		
		policies.add(jts_poa.create_request_processing_policy(
				RequestProcessingPolicyValue.USE_SERVANT_MANAGER));
		policies.add(jts_poa.create_servant_retention_policy(
				ServantRetentionPolicyValue.NON_RETAIN));
		policies.add(jts_poa.create_id_assignment_policy(
				IdAssignmentPolicyValue.USER_ID));
		policies.add(jts_poa.create_thread_policy(
				ThreadPolicyValue.ORB_CTRL_MODEL));
		
		// If the ORB rejects this extra policy, it is logged and the POAs are built without it.
		try {
			org.omg.CORBA.Any any = orb.create_any(); 
			org.omg.CosTransactions.OTSPolicyValueHelper.insert(any, (short) 3);
			policies.add(
					orb.create_policy(56, any));		
		} catch (PolicyError e) { 
			log.warn("cannot create OTSPolicy", e);
		}
		
		Policy[] configured_policies = new Policy[policies.size()];
		policies.toArray(configured_policies);
		
		// All four POAs share jts_poa's POAManager, so they change state together. If one creation
		// throws, the POAs after it in this sequence stay null.
		try {
			
			control_poa= jts_poa.create_POA("control", 
					jts_poa.the_POAManager(), 
					configured_policies);
			control_poa.set_servant_manager(new ControlLocator(this));
			
			coordinator_poa = jts_poa.create_POA("coordinator", 
					jts_poa.the_POAManager(), 
					configured_policies);
			coordinator_poa.set_servant_manager(new CoordinatorLocator(this));
			
			terminator_poa = jts_poa.create_POA("terminator", 
					jts_poa.the_POAManager(), 
					configured_policies);
			terminator_poa.set_servant_manager(new TerminatorLocator(this));

			factory_poa = jts_poa.create_POA("factory", 
					jts_poa.the_POAManager(), 
					configured_policies);
			factory_poa.set_servant_manager(new FactoryLocator(this));			
		} catch (WrongPolicy wp) {
			log.error("cannot create adapter", wp);
		} catch (AdapterAlreadyExists aae) {
			log.error("cannot create adapter", aae);
		} catch (InvalidPolicy ip) {
			log.error("cannot create adapter", ip);
		}				
	}
	
	
	/**
	 * Resolves a request's object id as a transaction key and returns the registered entry, or
	 * throws OBJECT_NOT_EXIST if the id is not registered. postinvoke has nothing to release.
	 */
	static class ControlLocator
	extends org.omg.CORBA.LocalObject 	
	implements org.omg.PortableServer.ServantLocator {

		final f owner;
		
		ControlLocator (final f owner) {
			this.owner = owner;
		}
		public void postinvoke(final byte[] oid, final POA adapter, final String operation, final Object the_cookie, final Servant the_servant) { }
		public Servant preinvoke(byte[] oid, POA adapter, String operation, org.omg.PortableServer.ServantLocatorPackage.CookieHolder the_cookie) throws ForwardRequest 
		{
			final b ctrl = owner.getControlServant(new TransactionKey(oid));
			if (null == ctrl) 
				throw new OBJECT_NOT_EXIST();
			return ctrl;
		}
	}

	/**
	 * Uses the same lookup as ControlLocator. A coordinator reference resolves only when its
	 * object id equals the transaction's otid bytes.
	 */
	static class CoordinatorLocator
	extends org.omg.CORBA.LocalObject 
	implements org.omg.PortableServer.ServantLocator {

		final f owner;
		
		CoordinatorLocator (final f owner) {
			this.owner = owner;
		}
		public void postinvoke(final byte[] oid, final POA adapter, final String operation, final Object the_cookie, final Servant the_servant) { }
		public Servant preinvoke(byte[] oid, POA adapter, String operation, org.omg.PortableServer.ServantLocatorPackage.CookieHolder the_cookie) throws ForwardRequest 
		{
			final b ctrl = owner.getControlServant(new TransactionKey(oid));
			if (null == ctrl) 
				throw new OBJECT_NOT_EXIST();
			return ctrl.get_coordinator_servant();
		}
	}
	
	/**
	 * Returns the registered entry's terminator servant, looked up by the request's object id.
	 */
	static class TerminatorLocator
	extends org.omg.CORBA.LocalObject 
	implements org.omg.PortableServer.ServantLocator {
		
		final f owner;
		
		TerminatorLocator (final f owner) {
			this.owner = owner;
		}
		public void postinvoke(final byte[] oid, final POA adapter, final String operation, final Object the_cookie, final Servant the_servant) { }
		public Servant preinvoke(byte[] oid, POA adapter, String operation, org.omg.PortableServer.ServantLocatorPackage.CookieHolder the_cookie) throws ForwardRequest 
		{
			final b ctrl = owner.getControlServant(new TransactionKey(oid));
			if (null == ctrl) 
				throw new OBJECT_NOT_EXIST();
			return ctrl.get_terminator_servant();
		}
	}

	/**
	 * Returns this factory for every object id, with no lookup.
	 */
	static class FactoryLocator
	extends org.omg.CORBA.LocalObject 
	implements org.omg.PortableServer.ServantLocator {
		final f owner;
		FactoryLocator (final f owner) {
			this.owner = owner;
		}
		public void postinvoke(final byte[] oid, final POA adapter, final String operation, final Object the_cookie, final Servant the_servant) { }
		public Servant preinvoke(byte[] oid, POA adapter, String operation, org.omg.PortableServer.ServantLocatorPackage.CookieHolder the_cookie) throws ForwardRequest 
		{
			return owner;
		}
	}
	
	/**
	 * Builds a reference without activating anything. The id from getByteArrayKey must match the
	 * key registered in txMap, or ControlLocator rejects calls made through the reference.
	 */
	ObjectImpl export_control(final b ctrl) {
		final byte[] oid = ctrl.getByteArrayKey();
		final String intf = ctrl._all_interfaces(control_poa, oid)[0];
		return (ObjectImpl) control_poa.create_reference_with_id(oid, intf);
	}
	/**
	 * The reference is made in coordinator_poa, so CoordinatorLocator is the one that resolves
	 * calls on it.
	 */
	ObjectImpl export_coordinator(final e coord) {
		final byte[] oid = coord.getByteArrayKey();
		final String intf = coord._all_interfaces(control_poa, oid)[0];
		return (ObjectImpl) coordinator_poa.create_reference_with_id(oid, intf);
	}
	/**
	 * The reference is made in terminator_poa, whose locator returns the entry's terminator
	 * servant.
	 */
	ObjectImpl export_terminator(final d term) {
		final byte[] oid = term.getByteArrayKey();
		final String intf = term._all_interfaces(control_poa, oid)[0];
		return (ObjectImpl) terminator_poa.create_reference_with_id(oid, intf);
	}

	/**
	 * Follows the same lazy, cached lookup as getThreadPool, but returns null explicitly when the
	 * lookup throws.
	 */
	@SuppressWarnings("rawtypes")
	public q getRecoveryManager() {
		if (recoveryManager == null) {
			try {
				recoveryManager = (q) ((BeanContextServices) getBeanContext()).getService(this, this, q.class, null, this);
			} catch (final TooManyListenersException e) {
				log.error("cannot lookup recovery manager");
				return null;
			}
		}
		return recoveryManager;
	}
}
