/*
 * Creates a registry of thread pool managed objects, keyed by unique name, and publishes it in the
 * kernlet's bean context as the provider for type s. When started, it exposes the pool resource
 * and each registered pool as MBeans. doInit builds both the service and the resource MO, so it
 * must run before doStart, which dereferences both. Callers obtain a pool from getService by
 * selector. A null selector maps to "DefaultThreadPool", and a name with no entry falls back to a
 * single pool object built once with b.
 */
package com.obnefen.eas.threadpool;

import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.s;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.util.i;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class ThreadPoolKernlet extends AbstractEASKernlet {

	static final Category log = Category.getInstance(ThreadPoolKernlet.class);

	protected ThreadPoolService service;

	protected ThreadPoolResourceMO tpResourceMo;

	public ThreadPoolKernlet() {
		super();

		setName("ThreadPoolKernlet");
		setRunLevel(-2);
	}

	protected void doConfigure() {

	}

	protected void doInit() throws KernletInitException {
		// The service must exist before anything calls addThreadPool or removeThreadPoolMO,
		// because both delegate to it without a null check.
		service = new ThreadPoolService();

		try {
			tpResourceMo = new ThreadPoolResourceMO(this);
		}
		catch (RemoteException e) {
			// Only a failed export aborts init. The configure and service-registration failures
			// below are just logged, so init can succeed with no pools or no published service.
			throw new KernletInitException(this, e, "Could not export ThreadPoolResource");
		}

		try {
			tpResourceMo.configure(preferences);
		}
		catch (Exception e) {
			log.error("Failed to init threadpool", e);
		}

		try {
			BeanContextServices beanContext = (BeanContextServices) this.getBeanContext();
			// The service is its own provider, so bean context requests for s are answered by
			// ThreadPoolService.getService.
			beanContext.addService(s.class, service);
		}
		catch (Exception e) {
			log.error("Unable to add ThreadPoolKernlet as service", e);
		}
	}

	protected void doStart() throws KernletStartException {
		super.doStart();

		J2EEManagementService management = getJ2EEManagementService();
		MBeanServer mbs = management.getMBeanServer();
		String serverName = management.getServerNamePart();

		try {
			tpResourceMo.exportAndRegisterWithMBeanServer(mbs, new ObjectName(Util.createThreadPoolResourceName("ThreadPool", serverName, null)));
		}
		catch (Exception e) {
			// A failed resource MBean registration is only a warning and does not stop the
			// per-pool registrations that follow.
			log.warn("ThreadPool kernlet failed to initialize its management aspect", e);
		}

		// Only pools present at this moment get MBeans. Pools added later through addThreadPool
		// are stored but not exported here.
		Iterator iter = service.getCurrentServiceSelectors();

		while (iter.hasNext()) {
			String selector = (String) iter.next();
			ThreadPoolMO mo = service.getThreadPoolMO(selector);

			try {

				String name = Util.createThreadPoolName(selector, "ThreadPool", serverName, null);

				mo.exportAndRegisterWithMBeanServer(mbs, new ObjectName(name));
			}
			catch (Exception e) {
				// One pool's registration failure is logged and the loop moves on to the next
				// selector.
				log.error("Failed to register ManagedObject representing the threadpool: " + selector, e);
			}
		}

	}

	public void addThreadPool(String uniqueName, ThreadPoolMO tp) {
		service.addThreadPool(uniqueName, tp);
	}

	public void removeThreadPoolMO(String uniqueName) {
		service.removeThreadPool(uniqueName);
	}

	// s delegate implementation

	class ThreadPoolService implements s, BeanContextServiceProvider {

		/**
		 * Maps unique name to ThreadPoolMO. The iterators returned below are live views of its key
		 * set, so the map must not change while one is being walked.
		 */
		protected Map threadPools = new HashMap();

		/**
		 * Returned by getService whenever a lookup finds no entry.
		 */
		protected i defaultTP = new b(40, "DefaultTP");

		public void addThreadPool(String uniqueName, ThreadPoolMO tp) {
			threadPools.put(uniqueName, tp);
		}

		public void removeThreadPool(String uniqueName) {
			threadPools.remove(uniqueName);
		}

		public Iterator getCurrentServiceSelectors() {
			return threadPools.keySet().iterator();
		}

		/**
		 * The BeanContextServiceProvider form ignores both arguments and yields the same pool
		 * names as the no-argument form.
		 */
		public Iterator getCurrentServiceSelectors(BeanContextServices arg0, Class arg1) {
			return threadPools.keySet().iterator();
		}

		public ThreadPoolMO getThreadPoolMO(String uniqueName) {
			return (ThreadPoolMO) threadPools.get(uniqueName);
		}

		/**
		 * Any non-null selector is used directly as the map key. For example, "OrbPool" with no
		 * entry logs a warning and returns defaultTP. On a hit, the result is the MO's
		 * getThreadPool() object, not the MO itself.
		 */
		public Object getService(BeanContextServices arg0, Object arg1, Class arg2, Object serviceSelector) {

			Object o = null;
			ThreadPoolMO iThreadPool = null;
			if (serviceSelector == null) {
				iThreadPool = (ThreadPoolMO) this.threadPools.get("DefaultThreadPool");
			}
			else {
				iThreadPool = (ThreadPoolMO) this.threadPools.get(serviceSelector);
			}

			if (iThreadPool != null) {

				o = iThreadPool.getThreadPool();
			}
			else {
				log
						.warn("No ThreadPool named: " + serviceSelector
								+ " exists, using default fall back ThreadPool. Please correct this before continuing to use the server.");

				o = defaultTP;
			}

			return o;
		}

		/**
		 * Nothing is handed out per request, so there is nothing to release.
		 */
		public void releaseService(BeanContextServices arg0, Object arg1, Object arg2) {

		}

	}

}
