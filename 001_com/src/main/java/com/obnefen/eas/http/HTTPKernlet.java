/*
 * Reads the preferences into one EndpointConfig per named endpoint in doConfigure; doInit looks up
 * tcpService and publishes HTTPServiceImpl; doStart asks tcpService for the TCP endpoint of each
 * enabled protocol, attaches one protocol handler per endpoint and records the endpoints under the
 * config's name. HTTPServiceImpl resolves a name through getHandlers to those protocol handlers
 * and registers, removes or finds context-root handlers on them. The calls depend on configure,
 * then init, then start, since doStart uses endpointConfigs and tcpService. handlersByEndpoint and
 * endpointsByName are each guarded by their own lock, and no code holds both at once.
 */
package com.obnefen.eas.http;

import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletConfigurationException;
import com.obnefen.kernlet.KernletDestroyException;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * The HTTP service of the server. Each configured named endpoint (node "endpoints" of the
 * kernlet's preferences) opens TCP endpoints for plain HTTP, HTTPS and AJP 1.3 as enabled, and
 * handlers such as web applications are registered under a context root on a named endpoint.
 * Named endpoints that use the same port share its protocol handler.
 */
public class HTTPKernlet extends AbstractEASKernlet
{
	static final Category log = Category.getInstance(HTTPKernlet.class);

	/**
	 * Set while the kernlet stops; new requests are then refused with 503.
	 */
	private static volatile boolean shuttingDown = false;

	/**
	 * Named endpoint configuration, by name.
	 */
	HashMap endpointConfigs = new HashMap();

	/**
	 * Protocol handlers (EndpointHandler), by the TCP endpoint they serve.
	 */
	HashMap handlersByEndpoint = new HashMap();

	/**
	 * Lists of TCP endpoints, by endpoint name.
	 */
	HashMap endpointsByName = new HashMap();

	/**
	 * Set in doInit; serviceRevoked sets it to null.
	 */
	com.obnefen.eas.api.service.r tcpService;
	HTTPServiceImpl service;

	public HTTPKernlet()
	{
		setRunLevel(4);
		setName("HTTP");
	}

	/**
	 * True while the HTTP kernlet is shutting down.
	 */
	public static boolean shuttingDown()
	{
		// Static and volatile, so request threads see the value set by beforeStop or doStart.
		return shuttingDown;
	}

	/**
	 * The settings of one named endpoint.
	 */
	static class EndpointConfig
	{
		String name;
		String description;
		InetAddress localAddress;
		String defaultHost;
		boolean httpEnabled;
		int httpPort;
		boolean httpsEnabled;
		int httpsPort;
		boolean ajpEnabled;
		int ajpPort;
		String sslProtocol;
		String keyManager;
		String encryptionAlgorithm;
		String keyStore;
		String trustStore;
		boolean requireConfidentiality;
		boolean requireIntegrity;
		boolean requireTrustInServer;
		boolean requireTrustInClient;

		public String toString()
		{
			// For example "web (http 8080, https off, ajp off)".
			return name + " (http " + (httpEnabled ? String.valueOf(httpPort) : "off")
					+ ", https " + (httpsEnabled ? String.valueOf(httpsPort) : "off")
					+ ", ajp " + (ajpEnabled ? String.valueOf(ajpPort) : "off") + ")";
		}
	}

	protected void doConfigure() throws KernletConfigurationException
	{
		// Cleared so a reconfiguration drops endpoint nodes that were removed.
		endpointConfigs.clear();
		try {
			com.obnefen.eas.util.prefs.b endpoints = preferences.node("endpoints");
			String[] names = endpoints.childrenNames();
			for (int i = 0; i < names.length; i++) {
				com.obnefen.eas.util.prefs.b p = endpoints.node(names[i]);
				EndpointConfig cfg = new EndpointConfig();
				// Defaults to the node name; a "name" key equal to another node's name makes the
				// later node replace the earlier one in the map.
				cfg.name = p.get("name", names[i]);
				cfg.description = p.get("description", "");
				String address = p.get("localAddress", null);
				// Missing or empty leaves localAddress null, which is passed unchanged to
				// tcpService; an unresolvable address throws and aborts the whole configuration.
				if (address != null && address.length() > 0)
					cfg.localAddress = InetAddress.getByName(address);
				cfg.defaultHost = p.get("defaultHost", null);
				if (cfg.defaultHost == null)
					cfg.defaultHost = localHostName();
				// Each protocol is off unless enabled; the AJP keys are "ajpv13Enabled" and
				// "ajpv13Port", not the field names.
				cfg.httpEnabled = p.getBoolean("httpEnabled", false);
				cfg.httpPort = p.getInt("httpPort", 8080);
				cfg.httpsEnabled = p.getBoolean("httpsEnabled", false);
				cfg.httpsPort = p.getInt("httpsPort", 8443);
				cfg.ajpEnabled = p.getBoolean("ajpv13Enabled", false);
				cfg.ajpPort = p.getInt("ajpv13Port", 8009);
				cfg.sslProtocol = p.get("sslProtocol", "TLS");
				cfg.keyManager = p.get("keyManager", "SunX509");
				cfg.encryptionAlgorithm = p.get("encryptionAlgorithm", "RSA");
				cfg.keyStore = p.get("keyStore", "defaultkeystore");
				cfg.trustStore = p.get("trustStore", "defaulttruststore");
				cfg.requireConfidentiality = p.getBoolean("requireConfidentiality", false);
				cfg.requireIntegrity = p.getBoolean("requireIntegrity", false);
				cfg.requireTrustInServer = p.getBoolean("requireTrustInServer", false);
				cfg.requireTrustInClient = p.getBoolean("requireTrustInClient", false);
				endpointConfigs.put(cfg.name, cfg);
				if (log.isDebugEnabled())
					log.debug("Configured HTTP endpoint " + cfg);
			}
		}
		catch (Exception e) {
			// Configs read before the failure stay in endpointConfigs.
			throw new KernletConfigurationException(this, e, "Unable to read HTTP endpoint configuration: " + e.getMessage());
		}
	}

	private static String localHostName()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e) {
			return "localhost";
		}
	}

	protected void doInit() throws KernletInitException
	{
		super.doInit();
		try {
			// This kernlet is passed as child, requestor and revoked-service listener.
			tcpService = (com.obnefen.eas.api.service.r) ((BeanContextServices) getBeanContext()).getService(this, this,
					com.obnefen.eas.api.service.r.class, null, this);
		}
		catch (Exception e) {
			throw new KernletInitException(this, e, "Unable to lookup TCP service: " + e.getMessage());
		}
		// A lookup that returns null fails init just like one that throws.
		if (tcpService == null)
			throw new KernletInitException(this, null, "Unable to lookup TCP service");

		// Published only after tcpService was found, so a failed init publishes nothing.
		service = new HTTPServiceImpl();
		((BeanContextServices) getBeanContext()).addService(com.obnefen.eas.api.service.HTTPService.class, service);
	}

	/**
	 * Opens the TCP endpoints of every named endpoint and puts a protocol handler on each.
	 */
	protected void doStart() throws KernletStartException
	{
		super.doStart();
		// Reset so a kernlet started again after a stop serves requests.
		shuttingDown = false;
		for (Iterator it = endpointConfigs.values().iterator(); it.hasNext();) {
			EndpointConfig cfg = (EndpointConfig) it.next();
			// Filled in the order HTTP, HTTPS, AJP, which getHTTPHandler relies on for its search
			// order.
			ArrayList endpoints = new ArrayList();
			try {
				if (cfg.httpEnabled) {
					// A port already opened for another named endpoint yields that same endpoint,
					// and attach then keeps its existing handler: two names both on 8080 share one
					// handler, so a context root added through one is seen through the other.
					com.obnefen.eas.api.k.a ep = tcpService.getOrCreateEndpoint(cfg.localAddress, cfg.httpPort);
					attach(ep, cfg, false);
					endpoints.add(ep);
				}
				if (cfg.httpsEnabled) {
					com.obnefen.eas.api.k.a ep = tcpService.getOrCreateSSLEndpoint(cfg.localAddress,
							new Integer(cfg.httpsPort), cfg.sslProtocol, cfg.keyManager, cfg.encryptionAlgorithm,
							cfg.keyStore, cfg.trustStore, Boolean.valueOf(cfg.requireConfidentiality),
							Boolean.valueOf(cfg.requireIntegrity), Boolean.valueOf(cfg.requireTrustInServer),
							Boolean.valueOf(cfg.requireTrustInClient));
					attach(ep, cfg, false);
					endpoints.add(ep);
				}
				if (cfg.ajpEnabled) {
					com.obnefen.eas.api.k.a ep = tcpService.getOrCreateEndpoint(cfg.localAddress, cfg.ajpPort);
					attach(ep, cfg, true);
					endpoints.add(ep);
				}
			}
			catch (Exception e) {
				log.error("Unable to open HTTP endpoint " + cfg, e);
				// Handlers attached before the failure stay in handlersByEndpoint until doStop;
				// the failing config's list is not recorded.
				throw new KernletStartException(this, e, "Unable to open HTTP endpoint " + cfg.name + ": " + e.getMessage());
			}
			synchronized (endpointsByName) {
				// Recorded only once every enabled protocol of the config has opened.
				endpointsByName.put(cfg.name, endpoints);
			}
		}
	}

	/**
	 * Puts a protocol handler on the TCP endpoint unless it already has one of this kernlet.
	 */
	private void attach(com.obnefen.eas.api.k.a endpoint, EndpointConfig cfg, boolean ajp) throws Exception
	{
		synchronized (handlersByEndpoint) {
			EndpointHandler handler = (EndpointHandler) handlersByEndpoint.get(endpoint);
			if (handler != null) {
				// A port already carrying an HTTP handler cannot be asked for as AJP, nor the
				// reverse.
				if ((handler instanceof Ajp13Protocol) != ajp)
					throw new IllegalStateException("Port " + endpoint.getPort() + " is used for both HTTP and AJP");
				return;
			}
			if (ajp)
				handler = new Ajp13Protocol();
			else
				handler = new HttpProtocolHandler(cfg.defaultHost);
			// Added to tcpService before being recorded, so a throwing add leaves nothing in the
			// map.
			tcpService.addEndpointHandler(endpoint, handler);
			handlersByEndpoint.put(endpoint, handler);
			if (log.isDebugEnabled())
				log.debug("HTTP endpoint " + cfg.name + " listening on port " + endpoint.getPort()
						+ (ajp ? " (AJP 1.3)" : endpoint.isSecure() ? " (SSL)" : ""));
		}
	}

	protected void beforeStop()
	{
		// Set before the base class stops anything, so refusal starts first.
		shuttingDown = true;
		super.beforeStop();
	}

	/**
	 * Takes the protocol handlers off the TCP endpoints.
	 */
	protected void doStop() throws KernletStopException
	{
		synchronized (handlersByEndpoint) {
			for (Iterator it = handlersByEndpoint.keySet().iterator(); it.hasNext();) {
				com.obnefen.eas.api.k.a endpoint = (com.obnefen.eas.api.k.a) it.next();
				// One removal per TCP endpoint, however many names share it.
				tcpService.removeEndpointHandler(endpoint);
			}
			handlersByEndpoint.clear();
		}
		synchronized (endpointsByName) {
			// Afterwards getHandlers finds nothing, so addHTTPHandler fails until the next start.
			endpointsByName.clear();
		}
		super.doStop();
	}

	protected void doDestroy() throws KernletDestroyException
	{
		// Null when doInit failed before the service was created.
		if (service != null)
			((BeanContextServices) getBeanContext()).revokeService(com.obnefen.eas.api.service.HTTPService.class, service, true);
		super.doDestroy();
	}

	protected void serviceRevoked(Class serviceClass)
	{
		if (serviceClass == com.obnefen.eas.api.service.r.class)
			tcpService = null;
		super.serviceRevoked(serviceClass);
	}

	/**
	 * The protocol handlers that serve the named endpoint.
	 */
	EndpointHandler[] getHandlers(String endpointName)
	{
		// The endpoint list is read under one lock and released before the handler lock is taken.
		ArrayList result = new ArrayList();
		ArrayList endpoints;
		synchronized (endpointsByName) {
			endpoints = (ArrayList) endpointsByName.get(endpointName);
		}
		if (endpoints != null) {
			synchronized (handlersByEndpoint) {
				for (int i = 0; i < endpoints.size(); i++) {
					Object h = handlersByEndpoint.get(endpoints.get(i));
					// contains keeps each handler once in the result.
					if (h != null && !result.contains(h))
						result.add(h);
				}
			}
		}
		return (EndpointHandler[]) result.toArray(new EndpointHandler[result.size()]);
	}

	class HTTPServiceImpl implements com.obnefen.eas.api.service.HTTPService, BeanContextServiceProvider
	{
		/**
		 * Registers the handler for the context root on every protocol handler of the named
		 * endpoint.
		 */
		public void addHTTPHandler(String contextRoot, String endpointName, com.obnefen.eas.api.f.a handler)
				throws com.obnefen.eas.api.service.HandlerRegistrationException
		{
			EndpointHandler[] handlers = getHandlers(endpointName);
			// Empty both for an unknown name and for a kernlet not started.
			if (handlers.length == 0)
				throw new com.obnefen.eas.api.service.HandlerRegistrationException("No HTTP endpoint named \"" + endpointName + "\"");
			try {
				// Registers on the handlers in turn; if one throws, those before it keep the
				// registration.
				for (int i = 0; i < handlers.length; i++)
					handlers[i].addHTTPHandler(contextRoot, null, handler);
			}
			catch (com.obnefen.eas.api.service.d e) {
				throw new com.obnefen.eas.api.service.HandlerRegistrationException(e.getMessage());
			}
		}

		public void removeHTTPHandler(String contextRoot, String endpointName)
				throws com.obnefen.eas.api.service.HandlerRegistrationException
		{
			EndpointHandler[] handlers = getHandlers(endpointName);
			// An unknown name removes nothing and raises no error.
			for (int i = 0; i < handlers.length; i++)
				handlers[i].removeHTTPHandler(contextRoot, null);
		}

		public com.obnefen.eas.api.k.a[] getEndpoints(String endpointName)
		{
			synchronized (endpointsByName) {
				ArrayList endpoints = (ArrayList) endpointsByName.get(endpointName);
				if (endpoints == null)
					return new com.obnefen.eas.api.k.a[0];
				// A copy, so callers cannot change the recorded list.
				return (com.obnefen.eas.api.k.a[]) endpoints.toArray(new com.obnefen.eas.api.k.a[endpoints.size()]);
			}
		}

		public com.obnefen.eas.api.f.a getHTTPHandler(String contextRoot, String endpointName)
		{
			EndpointHandler[] handlers = getHandlers(endpointName);
			for (int i = 0; i < handlers.length; i++) {
				com.obnefen.eas.api.f.a h = handlers[i].getHTTPHandler(contextRoot, null);
				// The first match wins, in the order HTTP, HTTPS, AJP.
				if (h != null)
					return h;
			}
			return null;
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass)
		{
			synchronized (endpointsByName) {
				// The names of the started endpoints, copied under the lock so the iterator does
				// not see later changes.
				return new ArrayList(endpointsByName.keySet()).iterator();
			}
		}

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector)
		{
			// The same instance for every requestor; the selector is ignored.
			return this;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service)
		{
			if (log.isDebugEnabled())
				log.debug("HTTP service released by " + requestor);
		}
	}
}
