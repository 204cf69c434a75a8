package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TooManyListenersException;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * Kernlet that owns the MBean server of this server. It offers the MBean
 * server and the J2EEManagementService to the other kernlets during init,
 * and on start registers the managed objects of the server itself and of
 * its JVM.
 */
public class ManagementKernlet extends AbstractEASKernlet {

	static final Category log = Category.getInstance(ManagementKernlet.class);

	protected MBeanServer mbeanServer;

	protected String domainNamePart;

	protected String serverNamePart;

	protected ManagementService service;

	protected DefaultServerMO serverMo;

	protected DefaultJVMMO jvmMo;

	public ManagementKernlet() {
		super();

		setName("ManagementKernlet");
		setRunLevel(-3);
	}

	protected void doConfigure() {

	}

	/**
	 * The JMX domain is the name of the domain the server belongs to; the
	 * object name helpers build their names in it from now on.
	 */
	protected void doInit() throws KernletInitException {
		domainNamePart = com.obnefen.eas.util.Util.getDomainName();
		if (domainNamePart == null) {
			domainNamePart = Util.getDefaultDomainName();
		}
		serverNamePart = com.obnefen.eas.util.Util.getServerName();
		Util.setDefaultDomainName(domainNamePart);

		mbeanServer = MBeanServerFactory.createMBeanServer(domainNamePart);

		try {
			service = new ManagementService();
			BeanContextServices beanContext = (BeanContextServices) getBeanContext();
			beanContext.addService(J2EEManagementService.class, service);
			beanContext.addService(MBeanServer.class, service);
		}
		catch (Exception e) {
			throw new KernletInitException(this, e, "Unable to add the J2EEManagementService");
		}
	}

	protected void doStart() throws KernletStartException {
		super.doStart();

		SystemManager systemManager = null;
		try {
			systemManager = (SystemManager) ((BeanContextServices) getBeanContext()).getService(this, this,
					SystemManager.class, null, this);
		}
		catch (TooManyListenersException e) {
			log.error("Unable to discover SystemManager", e);
		}

		try {
			serverMo = new DefaultServerMO(getKernel(), systemManager, mbeanServer,
					new ObjectName(Util.createServerName(serverNamePart, null)));
		}
		catch (Exception e) {
			log.warn("Management kernlet failed to register the J2EEServer managed object", e);
		}

		try {
			jvmMo = new DefaultJVMMO(mbeanServer, new ObjectName(Util.createJVMName(serverNamePart, null)));
		}
		catch (Exception e) {
			log.warn("Management kernlet failed to register the JVM managed object", e);
		}
	}

	class ManagementService implements J2EEManagementService, BeanContextServiceProvider {

		public MBeanServer getMBeanServer() {
			return mbeanServer;
		}

		public String getDomainNamePart() {
			return domainNamePart;
		}

		public String getServerNamePart() {
			return serverNamePart;
		}

		/**
		 * The domain's own managed objects (clusters and servers) are
		 * reachable when the domain object is registered with this MBean
		 * server.
		 */
		public boolean isRemoteMBeanServerAvailable() {
			try {
				return mbeanServer.isRegistered(new ObjectName(Util.createDomainName(null)));
			}
			catch (Exception e) {
				return false;
			}
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return new ArrayList().iterator();
		}

		/**
		 * Requests for MBeanServer get the MBean server itself, all others
		 * this service.
		 */
		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
			if (serviceClass == MBeanServer.class) {
				return mbeanServer;
			}
			return this;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}
	}
}
