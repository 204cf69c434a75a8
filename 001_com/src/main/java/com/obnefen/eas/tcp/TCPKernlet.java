/*
 * Kernlet named "TCP" at run level 3 that owns the map of endpoints and offers them through
 * EndpointService. doInit registers that service in the bean context under r.class, looks up the
 * "DefaultHTTPThreadPool" service that every new endpoint is given, and builds the MBeanFactory
 * used to resolve SSL key stores. Callers get or create endpoints, then attach a handler with
 * addEndpointHandler; doStart starts every endpoint in the map, and handlers added in state 4
 * start their endpoint at once.
 */
package com.obnefen.eas.tcp;

import com.obnefen.eas.api.k.a;
import com.obnefen.eas.api.k.b;
import com.obnefen.eas.api.mbeans.factory.MBeanFactory;
import com.obnefen.eas.api.service.e;
import com.obnefen.eas.api.service.o;
import com.obnefen.eas.api.service.r;
import com.obnefen.eas.api.service.s;
import com.obnefen.eas.security.SSLKeyStore;
import com.obnefen.eas.security.SecurityResourceMOMBean;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.util.i;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TooManyListenersException;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

public class TCPKernlet extends AbstractEASKernlet
{
	static final Category log = Category.getInstance(TCPKernlet.class);

	/**
	 * Keyed by Endpoint.Key; an endpoint created with port 0 is stored under the port it actually
	 * bound.
	 */
	HashMap endpoints = new HashMap();
	i threadPool;
	MBeanServer mBeanServer;
	EndpointService service;
	private MBeanFactory factory;

	public TCPKernlet()
	{
		setRunLevel(3);

		setName("TCP");
	}


	public void setBacklog(String endpoint, int backlog)
	{
		// The endpoint argument is a decimal port number, parsed by Integer.parseInt and looked up
		// with no local address.
		service.getEndpoint(null/*TODO: should this be local adresss*/, Integer.parseInt(endpoint)).setBacklog(backlog);
	}


	public int getBacklog(String endpoint)
	{
		return service.getEndpoint(null/*TODO: should this be local adresss*/, Integer.parseInt(endpoint)).getBacklog();
	}

	public String[] getPorts()
	{
		a[] pointers = (a[])this.endpoints.values().toArray(new a[0]);

		String[] result = new String[pointers.length];

		for (int i = 0; i < pointers.length; i++)
		{
			// For an endpoint created with port 0, getPort() may bind its socket as a side effect.
			result[i] = pointers[i].getPort() + "";
		}

		return result;
	}

	protected void doInit() throws KernletInitException
	{
		super.doInit();

		try
		{
			this.service = new EndpointService();
			((BeanContextServices)getBeanContext()).addService(r.class, this.service);
		}
		catch (Exception bite)
		{
			log.error("Unable to add TCPKernlet as service", bite);
		}

		try
		{
			// threadPool is read when endpoints are constructed, so endpoints created before this
			// lookup succeeds hold null.
			this.threadPool = (i)((BeanContextServices)getBeanContext()).getService(this, this, s.class, "DefaultHTTPThreadPool", this);
		}
		catch (TooManyListenersException eaaargh) {
			log.error("Unable to lookup ThreadPool service", eaaargh);
		}
		if (threadPool == null)
		{
			log.error("Unable to lookup ThreadPool service");
		}

		if (this.threadPool == null)
		{
			log.error("Unable to lookup ThreadPool service");
		}

		// Initialize the mbean factory.
		mBeanServer = getJ2EEManagementService().getMBeanServer();
		// Needed by getOrCreateSSLEndpoint, which resolves key stores through this factory.
		factory = new MBeanFactory(Util.getDomainName(), Util.getServerName(), mBeanServer);
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();

		for (Iterator i = this.endpoints.values().iterator(); i.hasNext();)
		{
			((Endpoint)i.next()).start();
		}
	}

	protected void doConfigure() throws KernletConfigurationException {

	}

	protected void serviceRevoked(Class donorClass)
	{
		// Only clears the field; endpoints already created keep the reference they were given.
		if (donorClass == i.class)
		{
			this.threadPool = null;
		}
		super.serviceRevoked(donorClass);
	}

	/**
	 * Bean-context service provider that hands out this single instance for every request,
	 * whatever the requestor or selector.
	 */
	class EndpointService implements r, BeanContextServiceProvider
	{
		public a getEndpoint(InetAddress localAddress, int port) {
			// Returns null for port 0, since such endpoints are stored under their assigned port
			// rather than under 0.
			if(port == 0) return null;
			Endpoint.Key key = new Endpoint.Key(localAddress, port);
			return (a)TCPKernlet.this.endpoints.get(key);
		}

		public a getOrCreateEndpoint(InetAddress localAddress, int port)
		{
			Endpoint.Key key = null;
			a endpoint = null;
			// Port 0 skips the lookup, so every such call creates and stores a new endpoint.
			if(port != 0) {
				key = new Endpoint.Key(localAddress, port);
				endpoint = (a) TCPKernlet.this.endpoints.get(key);
			}
			if (endpoint == null)
			{
				endpoint = new Endpoint(localAddress, port, TCPKernlet.this.threadPool);

				if (log.isDebugEnabled())
				{
					log.debug("Creating endpoint for " + localAddress + ":" + port);
				}

				if(key == null) {
					// The key uses the bound port, e.g. a request for port 0 that binds 49152 is
					// stored under 49152 and can later be found with getEndpoint(address, 49152).
					key = new Endpoint.Key(localAddress, endpoint.getPort());
				}
				TCPKernlet.this.endpoints.put(key, endpoint);
			}

			return endpoint;
		}

		public a getOrCreateSSLEndpoint(InetAddress localAddress, Integer port, String protocol, String keyStoreManagerType,
			String encryptionAlgorithm, String keyStoreMOName, String trustStoreMOName, Boolean requireConfidentiality,
			Boolean requireIntegrity, Boolean requireTrustInServer, Boolean requireTrustInClient) throws Exception
		{
			Endpoint.Key key = null;
			a endpoint = null;
			// A null port skips the lookup and always creates a new endpoint, stored under the
			// port it binds.
			if(port != null) {
				key = new Endpoint.Key(localAddress, port);
				endpoint = (a) TCPKernlet.this.endpoints.get(key);
			}

			if (endpoint == null)
			{
				SecurityResourceMOMBean securityResourceMBean = factory.getSecurityResourceMOMBean();

				// Both stores are looked up by managed-object name; their type, path and password
				// feed the SSLEndpoint constructor.
				SSLKeyStore keyStore = securityResourceMBean.getSSLKeyStore(keyStoreMOName);
				SSLKeyStore trustStore = securityResourceMBean.getSSLKeyStore(trustStoreMOName);

				endpoint = new SSLEndpoint(localAddress, port, protocol, keyStoreManagerType, keyStore.getType(),
					new File(keyStore.getPath()), keyStore.getPassword().toCharArray(), 
					new File(trustStore.getPath()), trustStore.getType(), trustStore.getPassword().toCharArray(),
					TCPKernlet.this.threadPool, "cn", requireConfidentiality, requireIntegrity, requireTrustInClient,
					requireTrustInServer);

				if (log.isDebugEnabled())
				{
					log.debug("Creating SSL endpoint for " + localAddress + ":" + port);
				}

				if(key == null) {
					key = new Endpoint.Key(localAddress, endpoint.getPort());
				}
				TCPKernlet.this.endpoints.put(key, endpoint);
			}
			else if (!(endpoint instanceof SSLEndpoint)) {
				// Getting an SSL endpoint on a key already taken by a plain endpoint fails rather
				// than returning the plain one.
				throw new IllegalStateException("Address " + localAddress + ", port " + port + " already bound to non-SSL endpoint");
			}

			return endpoint;
		}

		public void removeEndpoint(InetAddress localAddress, int port) throws o
		{
			Endpoint.Key key = new Endpoint.Key(localAddress, port);

			a endpoint = (a) TCPKernlet.this.endpoints.remove(key);
			if (endpoint == null)
			{
				// Thrown when no endpoint matches; the message is the address, or "*", followed by
				// ":" and the port.
				throw new o((localAddress == null ? "*" : localAddress.toString()) + ":" + port);
			}

			((Endpoint)endpoint).stop();
		}

		public void addEndpointHandler(a endpoint, b handler)
			throws e
		{
			if (log.isDebugEnabled()) {
				log.debug("addEndpointHandler(" + endpoint + " -> " + handler);
			}

			// Each endpoint takes one handler, so a second add throws e until
			// removeEndpointHandler clears the first.
			if (endpoint.getHandler() != null)
			{
				throw new e("Conflict on endpoint " + endpoint);
			}

			endpoint.setHandler(handler);

			// When getState() returns 4 the endpoint starts at once; in any other state starting
			// is left to doStart.
			if (TCPKernlet.this.getState() == 4)
			{
				((Endpoint)endpoint).start();
			}
		}

		public void removeEndpointHandler(a endpoint)
		{
			((Endpoint)endpoint).stop();
			// The endpoint stays in the map after its handler is cleared, so a later
			// addEndpointHandler can reuse it.
			endpoint.setHandler(null);
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return new ArrayList().iterator();
		}

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector)
		{
			return this;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

	}
}
