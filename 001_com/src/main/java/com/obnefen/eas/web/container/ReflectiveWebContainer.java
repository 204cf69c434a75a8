/*
 * Runs web applications inside a kernlet container. addWebApplication sets each application up and
 * queues it in apps. doStart starts the queued applications in order and puts an HTTP handler on
 * each endpoint, then starts a recurring session cleanup and registers JMX management objects.
 * Each request goes through handleRequest, which reuses one set of request, response and
 * invocation objects per thread. doStop reverses the start steps, and doDestroy makes later
 * requests fail.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.g.FailoverEvent;
import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.api.management.servermodel.WebModuleImpl;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations;
import com.obnefen.eas.api.metamodel.RequestDispatcherFactory;
import com.obnefen.eas.api.metamodel.ServletMappingResult;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.api.service.HandlerRegistrationException;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.a.MetaModelFactoryCreateOperationsImpl;
import com.obnefen.eas.web.b.AbstractWebContainer;
import com.obnefen.eas.web.b.JspFactoryImpl;
import com.obnefen.eas.web.d.DefaultWebServiceInstaller;
import com.obnefen.eas.web.management.ServletMO;
import com.obnefen.eas.web.security.WebSecurityChecker;
import com.obnefen.kernlet.KernletEvent;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.dir.DirHandleClassLoader;

import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TooManyListenersException;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspFactory;
import javax.transaction.SystemException;

import org.apache.log4j.Category;

/**
 * Serves as the web container kernlet and also builds request dispatchers for the applications it
 * hosts, because addWebApplication passes itself to each one as their factory.
 */
public class ReflectiveWebContainer extends AbstractWebContainer implements WebContainer, RequestDispatcherFactory {

	/**
	 * The delay between session cleanup runs is 1000 * 60 * 5 = 300000 ms, which is five minutes.
	 */
	static final long SESSION_GC_INTERVAL = 1000 * 60 * 5;

	/**
	 * doDestroy sets this flag and checkDestroyed reads it. Nothing shown here resets it, so once
	 * set, every later request fails.
	 */
	protected boolean destroyed = false;

	/**
	 * These are lazily looked-up service references. serviceRevoked sets them back to null, and
	 * releaseServices hands back only the ones that are non-null.
	 */
	protected com.obnefen.eas.api.service.HTTPService httpService;
	protected com.obnefen.eas.api.service.r tcpService;
	protected SecurityService securityService;

	/**
	 * Holds every application that got through addWebApplication, in the order added. doStart
	 * starts them in that order, and the session cleanup command reads this list from a pool
	 * thread.
	 */
	protected ArrayList apps = new ArrayList();
	/**
	 * addEjbJar appends to this list without checking for duplicates.
	 */
	protected ArrayList ejbJars = new ArrayList();
	protected ManagementHelper managementHelper;
	protected SessionCleanupCommand sessionCleanupCommand;

	/**
	 * Caches the result of getAuthorizationService, so the lookup or fallback happens only once.
	 */
	protected com.obnefen.eas.api.service.b authorizationService;

	{
		// These lines sit in an instance initializer, so the run level and name are set whichever
		// constructor creates the object.
		setRunLevel(10);
		setName("Reflective Web Container");
	}

	public J2EEManagementService getJ2EEManagementService() {
		return super.getJ2EEManagementService();
	}

	public com.obnefen.eas.api.service.b getAuthorizationService() {
		// The superclass is asked first. If it has nothing, a WebSecurityChecker over the realm's
		// security service is built. Whichever one comes back is cached, so the superclass is not
		// asked again while the field is non-null.
		if (authorizationService == null) {
			authorizationService = super.getAuthorizationService();
			if (authorizationService == null)
				authorizationService = new WebSecurityChecker(getSecurityService());
		}
		return authorizationService;
	}

	protected ServerBus getServerBus() {
		return super.getServerBus();
	}

	/**
	 * Creates the JMX managed objects for every started application and its servlets, and records
	 * them so doStop can unregister exactly those objects.
	 */
	class ManagementHelper {

		String systemContainerName;
		ArrayList registeredManagedObjects;

		ManagementHelper() {
			// The container name is read once here and used in every module and servlet name this
			// helper builds.
			systemContainerName = getSystemContainer().getContainerName();
			registeredManagedObjects = new ArrayList();
		}

		/**
		 * Each failure is logged and skips only the application involved. An application whose
		 * module name or module object cannot be created also gets no servlet objects, because the
		 * continue skips the call to registerServlets.
		 */
		void registerManagementObjects() {
			for (WebConApplication app : (ArrayList<WebConApplication>) startedApplications) {
				final String appName = app.getQualifiedName();
				String ownerName = null;
				if (app.getOwner() != null)
					ownerName = app.getOwner().getQualifiedName();
				// A null is passed as the last argument of createWebModuleName.
				final java.util.Hashtable name = null;
				WebModuleImpl wm = null;
				final String serverName = getJ2EEManagementService().getServerNamePart();
				final String webModuleName;
				try {
					// ownerName stays null when the application has no owner.
					webModuleName = com.obnefen.eas.api.management.servermodel.Util.createWebModuleName(appName, ownerName, serverName,
							systemContainerName, name);
				}
				catch (Exception e) {
					log.error("Unable to create J2EE Management name for web archive (name=" + app.getName() + ")", e);
					continue; // to next web app
				}

				try {
					wm = new WebModuleImpl(getJ2EEManagementService().getMBeanServer(), new ObjectName(webModuleName));
					// The object is recorded only after its constructor succeeded, so
					// unregisterManagementObjects touches only objects that were actually created.
					registeredManagedObjects.add(wm);
				}
				catch (Exception e) {
					log.error("Failed to create J2EE Management Object for " + "web archive (name=" + app.getName() + ")", e);
					continue; // to next web app
				}
				registerServlets(app, app.getQualifiedName(), ownerName, serverName, systemContainerName);
			} // for
		} // registerManagementObjects

		void registerServlets(WebConApplication app, String appName, final String ejbModuleName, final String serverName, String systemContainerName) {
			// Picks out every model element of the application that is a WebComponent. Each one
			// becomes one servlet management object.
			WebComponent[] comps = (WebComponent[]) app.selectModelElements(new TypePredicate(WebComponent.class));
			for (int i = 0; i < comps.length; i++)
				registerServlet(comps[i], appName, ejbModuleName, serverName, systemContainerName);
		}

		void registerServlet(WebComponent webComponent, String appName, final String ejbModuleName, final String serverName, String systemContainerName) {
			String servletName = null;
			ServletMO servletMo = null;
			try {
				// If the name cannot be built, this servlet is skipped; registerServlets goes on
				// with the others.
				servletName = com.obnefen.eas.api.management.servermodel.Util.createServletName(webComponent.getName(), serverName,
						systemContainerName, appName, ejbModuleName, null);
			}
			catch (Exception e) {
				log.error("Failed to create J2EE Management name for servlet" + "(name=" + webComponent.getName() + ")", e);
				return; // to next servlet
			}

			try {
				servletMo = new ServletMO(getJ2EEManagementService().getMBeanServer(), new ObjectName(servletName), webComponent);
				registeredManagedObjects.add(servletMo);
			}
			catch (Exception e) {
				log.error("Failed to create/register J2EE Management Object for " + "serlvet (name=" + webComponent.getName() + ")", e);
			}
		}

		/**
		 * Each recorded object is unregistered in turn. InstanceNotFoundException is ignored
		 * because the MBean is already gone, and any other failure is logged without stopping the
		 * loop.
		 */
		void unregisterManagementObjects() {
			int size = registeredManagedObjects.size();
			for (int i = 0; i < size; i++) {
				final AbstractJ2EEManagedObject amo = (AbstractJ2EEManagedObject) registeredManagedObjects.get(i);
				try {
					amo.unregister();
				}
				catch (InstanceNotFoundException ignored) {
				}
				catch (Exception e) {
					log.warn("failed to unregister management object " + amo.getObjectName(), e);
				}
			}
			// The list is dropped afterwards. doStart creates a new helper on every start, so it
			// is never reused.
			registeredManagedObjects = null;
		}
	}

	/**
	 * doInit creates this and publishes it as a bean-context service. doStart adds the web
	 * applications it reports, and doDestroy revokes it.
	 */
	r ejbWebServiceInstaller;

	/**
	 * The installer must be published before the transaction manager lookup, because any lookup
	 * failure aborts init. The KernletInitException carries only the message text, not the cause.
	 */
	protected void doInit() throws KernletInitException {
		ejbWebServiceInstaller = new r();
		((BeanContextServices) getBeanContext()).addService(com.obnefen.eas.api.service.h.class, ejbWebServiceInstaller);
		try {
			componentTransactionManager = (com.obnefen.eas.api.service.a) ((BeanContextServices) getBeanContext()).getService(this,
					this, com.obnefen.eas.api.service.a.class, null, this);
		}
		catch (Exception e) {
			throw new KernletInitException(this, null, "Unable to lookup ComponentTransactionManager: " + e.getMessage());
		}
	}

	/**
	 * This is null outside a started period. It lists only the applications whose start completed,
	 * so doStop unregisters HTTP handlers just for those.
	 */
	ArrayList startedApplications;
	/**
	 * InvocationBlockImpl reports destroyed instance keys to this manager at the end of each
	 * request.
	 */
	com.obnefen.eas.api.service.a componentTransactionManager;

	protected void doStart() throws KernletStartException {

		super.doStart();

		// The installer's applications go through addWebApplication, so they join apps and are
		// started in the loop below along with the others. A failure here is only logged.
		WebApplication[] ejbApps = ejbWebServiceInstaller.getWebApplications();

		for (int i = 0; i < ejbApps.length; i++) {
			WebApplication app = ejbApps[i];
			try {
				addWebApplication(app);
			}
			catch (KernletInitException kie) {
				log.error("error while creating web application for ejb web services for system container: " + getSystemContainer().getName(), kie);
			}
		}

		if (log.isDebugEnabled())
			log.debug("Starting web container: " + this);

		startedApplications = new ArrayList();

		WebConApplication next = null;
		try {
			for (Iterator it = apps.iterator(); it.hasNext();) {
				next = (WebConApplication) it.next();
				// The container is set again just before start, even though addWebApplication
				// already set it.
				next.setContainer(this);
				startWebApplication(next);
				// An application is recorded only after startWebApplication returns. If it throws,
				// the application is left out, and doStop will not try to remove its handlers.
				startedApplications.add(next);
			}
			// The cleanup timer starts only when every application has started.
			startSessionTimer();
		}
		catch (HandlerRegistrationException hre) {
			// The exception message is used as the conflicting path. If it is blank, the context
			// root of the application being started is used instead; next is set because the
			// exception can only come from inside the loop.
			String path = hre.getMessage();
			if (path == null || path.trim().length() == 0)
				path = next.getContextRoot();
			log.error("Failed to register web-app <display-name=" + next.getDisplayName() + "> : there is already registered a web-app at " + "\"" + path
					+ "\"");
			throw new KernletStartException(this, hre, "Unable to start web-container; " + "there is already registered  a web-application at \"" + path
					+ "\"");
		}
		catch (Exception e) {
			log.error("Failed to start web-container", e);
			throw new KernletStartException(this, e, "Failed to start web-container: " + e.getMessage());
		}
		// The start errors above return early by throwing, so management objects are registered
		// only after a fully successful start.
		managementHelper = new ManagementHelper();
		managementHelper.registerManagementObjects();
	} // start

	/**
	 * After this, handleRequest throws IllegalStateException, and the installer service is revoked
	 * from the bean context.
	 */
	public void doDestroy() {
		log.debug("web container destroyed");

		destroyed = true;

		((BeanContextServices) getBeanContext()).revokeService(com.obnefen.eas.api.service.h.class, ejbWebServiceInstaller, true);
	}

	void checkDestroyed() {
		if (destroyed)
			throw new IllegalStateException("web container has been destroyed");
	}

	/**
	 * One static logger, which the static nested SessionCleanupCommand also uses.
	 */
	static final Category log = Category.getInstance(ReflectiveWebContainer.class);

	static {
		// When the class loads, JspFactoryImpl becomes the JVM-wide default JspFactory, which
		// every JspFactory.getDefaultFactory caller sees.
		JspFactory.setDefaultFactory(new JspFactoryImpl());
	}

	/**
	 * A task that reschedules itself. Each run calls doSessionCleanup on every application, then
	 * queues itself on DefaultHTTPThreadPool for SESSION_GC_INTERVAL later, until cancel is
	 * called.
	 */
	static class SessionCleanupCommand implements com.obnefen.util.h {

		ReflectiveWebContainer container;

		SessionCleanupCommand(ReflectiveWebContainer container) {
			this.container = container;
		}

		boolean done = false;

		/**
		 * execute and cancel are synchronized with each other, so cancel cannot clear container in
		 * the middle of a run. If one application throws, the rest are skipped for that round, and
		 * the task is still queued again.
		 */
		public synchronized void execute() {
			if (!done) {
				try {
					for (Iterator i = container.apps.iterator(); i.hasNext();) {
						((WebConApplication) i.next()).doSessionCleanup();
					}
				}
				catch (Exception e) {
					log.warn("Got exception in SessionCleanup", e);
				}
			}
			// The rescheduling sits outside the try, so a failing cleanup does not end the cycle.
			// It stops only once cancel has set done.
			if (!done) {
				container.getThreadPool("DefaultHTTPThreadPool").executeLater(this, new Date(System.currentTimeMillis() + SESSION_GC_INTERVAL));
			}
		}

		synchronized void cancel() {
			// drop the container reference so a stopped container is not kept alive
			this.done = true;
			// A run that is already queued then finds done set and does nothing, so it never reads
			// the null container.
			container = null;
		}

	}

	/**
	 * The first cleanup runs one interval (five minutes) after start.
	 */
	private void startSessionTimer() {
		sessionCleanupCommand = new SessionCleanupCommand(this);
		getThreadPool("DefaultHTTPThreadPool").executeLater(sessionCleanupCommand, new Date(System.currentTimeMillis() + SESSION_GC_INTERVAL));
	}

	private void stopSessionTimer() {
		// The command is null when doStart failed before startSessionTimer ran.
		if (sessionCleanupCommand != null)
			sessionCleanupCommand.cancel();
	}

	/**
	 * The steps run in this order: public-app check, java:comp/env context, listeners, filters,
	 * servlets, and last the HTTP handler. So requests reach the application only once it is fully
	 * set up. The app must be an EasWebApplication, or the handler cast fails.
	 */
	private void startWebApplication(WebConApplication app) throws NamingException, IOException, HandlerRegistrationException {

		checkForPublicApp(app);

		if (log.isDebugEnabled())
			log.debug("Register application: " + app.getContextRoot());

		// create java:comp/env context:
		app.setNamingContext(this.getNamingService().createJavaCompEnv(app));

		if (log.isDebugEnabled())
			log.debug("app.setNamingContext called");

		app.startListeners();

		if (log.isDebugEnabled())
			log.debug("app.startListeners called");

		// A false result from startFilters is only logged and does not stop the start.
		if (!app.startFilters())
			if (log.isDebugEnabled())
				log.debug("Filters not started");

		app.loadServlets();
		if (log.isDebugEnabled())
			log.debug("app.loadServlets called");
		registerWebApplication(app, new WebApplicationHandler((EasWebApplication) app));
	}

	/**
	 * One handler is registered under the context root for each endpoint name. For example, an app
	 * with no endpoints gets one handler at (contextRoot, "DEFAULT_ENDPOINT").
	 */
	private void registerWebApplication(WebConApplication webApp, com.obnefen.eas.api.f.a handler) throws IOException, HandlerRegistrationException {
		if (log.isDebugEnabled())
			log.debug("register webapp " + webApp.getDisplayName());

		String[] eps = webApp.getEndpointNames();
		// The default name is written back to the app, so unregisterWebApplication and
		// getRegisteredEndpoints use the same endpoint.
		if (eps.length == 0) {
			// default endpoint:
			eps = new String[] { "DEFAULT_ENDPOINT" };
			// register this endpoint with the app:
			webApp.setEndpointNames(eps);
		}
		for (int i = 0; i < eps.length; i++)
			getHTTPService().addHTTPHandler(webApp.getContextRoot(), eps[i], handler);
	}

	/**
	 * Mirrors registerWebApplication by removing the handler for each endpoint name under the same
	 * context root.
	 */
	private void unregisterWebApplication(WebConApplication webApp) throws IOException, HandlerRegistrationException {
		if (log.isDebugEnabled())
			log.debug("unregister webapp " + webApp.getDisplayName());
		String[] eps = webApp.getEndpointNames();
		for (int i = 0; i < eps.length; i++)
			getHTTPService().removeHTTPHandler(webApp.getContextRoot(), eps[i]);
	}

	/**
	 * Joins, in order, the endpoint objects the HTTP service returns for each endpoint name. For
	 * example, names A and B with two and one endpoints give a three-element array.
	 */
	com.obnefen.eas.api.k.a[] getRegisteredEndpoints(WebConApplication webApp) {
		String[] eps = webApp.getEndpointNames();
		ArrayList l = new ArrayList();
		for (int i = 0; i < eps.length; i++) {
			com.obnefen.eas.api.k.a[] k = getHTTPService().getEndpoints(eps[i]);
			for (int j = 0; j < k.length; j++)
				l.add(k[j]);
		}
		return (com.obnefen.eas.api.k.a[]) l.toArray(new com.obnefen.eas.api.k.a[0]);
	}

	// ---- HTTP Service ----------
	private com.obnefen.eas.api.service.HTTPService getHTTPService() {
		// If the lookup fails, it is logged and null is returned. The field stays null, so the
		// next call tries again.
		if (httpService == null) {
			try {
				httpService = (com.obnefen.eas.api.service.HTTPService) ((BeanContextServices) getBeanContext()).getService(this, new Object(),
						com.obnefen.eas.api.service.HTTPService.class, null, this);
			}
			catch (TooManyListenersException tme) {
				log.error("too many listeners", tme);
			}

			if (httpService == null)
				log.error("Unable to lookup HTTP service");
		}
		return httpService;
	}

	/**
	 * Only services that were actually obtained are released. A null field means the service was
	 * never looked up or has been revoked.
	 */
	protected void releaseServices() {
		super.releaseServices();

		if (httpService != null)
			((BeanContextServices) getBeanContext()).releaseService(this, this, httpService);
		if (tcpService != null)
			((BeanContextServices) getBeanContext()).releaseService(this, this, tcpService);
		if (securityService != null)
			((BeanContextServices) getBeanContext()).releaseService(this, this, securityService);
	}

	// ---- security service ---------
	SecurityService getSecurityService() {

		// The realm is read on every call, but it is used only for the first lookup. After that,
		// the cached service is returned whatever the current realm is.
		String realm = this.getSystemContainer().getSecurityRealm();
		if (securityService == null) {
			try {
				securityService = (SecurityService) ((BeanContextServices) getBeanContext()).getService(this, new Object(), SecurityService.class, realm,
						this);
			}
			catch (TooManyListenersException tme) {
				log.error("Unable to locate security service, realm=" + realm, tme);
			}
		}
		return securityService;
	}

	/**
	 * Stops the cleanup timer, then stops each application and removes its handlers. The first
	 * exception ends the loop and becomes a KernletStopException. The finally block still resets
	 * per-thread contexts, unregisters management objects and clears startedApplications.
	 */
	protected void doStop() throws KernletStopException {
		super.doStop();

		try {
			if (log.isDebugEnabled())
				log.debug("Stopping web container " + this);

			stopSessionTimer();

			for (Iterator it = apps.iterator(); it.hasNext();) {

				WebConApplication app = (WebConApplication) it.next();
				app.stop();
				// publicApp is static, so it is cleared only when the application stopping is the
				// one recorded.
				if (app == publicApp)
					publicApp = null;
				if (!app.stopFilters())
					if (log.isDebugEnabled())
						log.debug("Filters not stopped");
				if (log.isDebugEnabled())
					log.debug("Unregister application: " + app.getContextRoot());
				if (startedApplications != null && startedApplications.contains(app))
					unregisterWebApplication(app);
			}
		}
		catch (Exception e) {
			log.error("doStop", e);
			throw new KernletStopException(this, e, "Unable to stop WebContainer  " + getName());
		}
		finally {
			// Replaces the static ThreadLocal, so every thread builds a new context on its next
			// request. This happens for every container, not just this one.
			RequestContext.destroy(); // destroy singleton instances
			try {
				if (managementHelper != null)
					managementHelper.unregisterManagementObjects();
			}
			catch (Exception e) {
				log.warn("Failed to unregister managed objects", e);
			}
			startedApplications = null;
		}
	}

	/**
	 * Dropping the cached reference makes the next getter look the service up again.
	 */
	protected void serviceRevoked(Class serviceClass) {
		if (serviceClass == com.obnefen.eas.api.service.HTTPService.class)
			httpService = null;
		if (serviceClass == com.obnefen.eas.api.service.r.class)
			tcpService = null;
		if (serviceClass == SecurityService.class)
			securityService = null;
		super.serviceRevoked(serviceClass);
	}

	/**
	 * The app must be a WebConApplication whose factory class loader is a DirHandleClassLoader, or
	 * null. Any failure, including a cast failure, is wrapped in a KernletInitException. The app
	 * joins apps only after init succeeds.
	 */
	public void addWebApplication(WebApplication app) throws KernletInitException {
		try {
			WebConApplication wapp = (WebConApplication) app;
			if (log.isDebugEnabled()) {
				log.debug("addWebApplication");
				log.debug("   Context Root: " + wapp.getContextRoot());
				log.debug("   Repository Dir: " + wapp.getRepositoryDir());
				log.debug("   URI: " + wapp.getURI());
				log.debug("   Root Dir: " + wapp.getRootDir());
			}
			DirHandleClassLoader cl = (DirHandleClassLoader) wapp.getMetaModelFactory().getClassLoader();
			if (cl != null) {
				// Adds the application's genclasses2 directory to its class loader's search path,
				// then makes that loader the application's own.
				cl.addDir(wapp.getApplicationRootDir().createDir("genclasses2"));
				wapp.setClassLoader(cl);
			}

			wapp.setContainer(this);
			add(wapp);
			// Normalizes the context root: null becomes "", "shop" becomes "/shop", and "/shop" or
			// "" stays as it is.
			if (wapp.getContextRoot() == null)
				wapp.setContextRoot("");
			String cr = wapp.getContextRoot();
			if (cr.length() > 0 && cr.charAt(0) != '/')
				wapp.setContextRoot('/' + cr);

			wapp.setRequestDispatcherFactory(this);
			wapp.setWebServiceInstaller(new DefaultWebServiceInstaller(wapp));

			wapp.setAttribute("systemContainerName", getSystemContainer().getContainerName());

			wapp.init();
			apps.add(wapp);
		}
		catch (Exception e) {
			throw new KernletInitException(this, e, "error while initializing web applicaion " + app.getName());
		}
	}

	/**
	 * Returns a new array on each call, holding only the entries that are WebApplications, so
	 * callers cannot change apps through it.
	 */
	public WebApplication[] getWebApplications() {
		Iterator it = apps.iterator();
		ArrayList aps = new ArrayList();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof WebApplication)
				aps.add(o);
		}

		WebApplication[] result = new WebApplication[aps.size()];
		aps.toArray(result);

		return result;
	}

	/**
	 * A servlet context is defined by its endpoint, so the endpoint must be given in order to retrieve a servlet context.
	 */
	public ServletContext getApplicationForContext(String contextRoot, String endpoint) {
		// Only handlers this container type registers give a context. A handler from another
		// system container's application is wrapped in EasServletContext instead of being returned
		// directly. Any other handler, or none, gives null.
		com.obnefen.eas.api.f.a h = getHTTPService().getHTTPHandler(contextRoot, endpoint);
		if (h instanceof WebApplicationHandler) {
			WebApplicationHandler wah = (WebApplicationHandler) h;
			if (this.getSystemContainer() != wah.webApplication.container.getSystemContainer())
				return new EasServletContext(wah.webApplication);
			else
				return wah.webApplication;
		}
		else
			return null;
	}

	/**
	 * The adapter the HTTP service calls for each endpoint. Each instance serves a single
	 * application.
	 */
	class WebApplicationHandler implements com.obnefen.eas.api.f.a {

		EasWebApplication webApplication;

		WebApplicationHandler(EasWebApplication wa) {
			this.webApplication = wa;
		}

		public void service(com.obnefen.eas.api.f.b rq, com.obnefen.eas.api.f.c rs) throws IOException {
			handleRequest(rq, rs, webApplication);
		}

		/**
		 * Reads the calling thread's RequestContext, so it must run on the thread handling the
		 * request. That lets the session manager see the same request and response objects
		 * handleRequest filled in.
		 */
		public void beforeWriteResponseHeader() {
			RequestContext context = RequestContext.get(ReflectiveWebContainer.this);
			HttpServletRequestImpl servletRequest = context.request;
			HttpServletResponseImpl servletResponse = context.response;
			webApplication.sessionManager.beforeWriteResponseHeaders(servletRequest, servletResponse);
		}

		public String toString() {
			return webApplication.getDisplayName();
		}

	}

	public SystemContainer getSystemContainer() {
		return (SystemContainer) getBeanContext();
	}

	/**
	 * Returns a new MetaModelFactoryCreateOperations for the given factory.
	 */
	public MetaModelFactoryCreateOperations getMetaModelFactoryCreateOperations(MetaModelFactory mmf) {
		return new MetaModelFactoryCreateOperationsImpl(mmf);
	}

	/**
	 * Threadlocal class shared and reused by HttpServletRequestImpl/Response/InvocationBlock...
	 */
	static class RequestContext {

		/**
		 * One context per thread, kept across requests. handleRequest reinitializes its objects
		 * after each request instead of allocating new ones.
		 */
		private static ThreadLocal threadLocal = new ThreadLocal();

		HttpServletRequestImpl request;
		HttpServletResponseImpl response;
		InvocationBlockImpl invocationBlock;

		/**
		 * The context is created on a thread's first call. Its invocation block belongs to the
		 * container passed on that first call, and later calls on the same thread reuse it
		 * whatever container they pass.
		 */
		static RequestContext get(ReflectiveWebContainer container) {
			RequestContext context = (RequestContext) threadLocal.get();
			if (context == null) {
				context = new RequestContext();
				context.request = new HttpServletRequestImpl();
				context.response = new HttpServletResponseImpl();
				context.invocationBlock = container.new InvocationBlockImpl();
				threadLocal.set(context);
			}
			return context;
		}

		static void destroy() {
			threadLocal = new ThreadLocal();
		}
	}

	/**
	 * invoke publishes this block as the thread's current invocation block and runs the servlet
	 * request. finishedMarshallingReturnValue clears it and reports the instance key, if one was
	 * handed out.
	 */
	class InvocationBlockImpl implements com.obnefen.eas.api.comm.b {

		HttpServletRequestImpl servletRequest;
		Object instanceKey;

		void init(HttpServletRequestImpl servletRequest) {
			// Clears a key left from the previous request on this thread.
			this.instanceKey = null;
			this.servletRequest = servletRequest;
		}

		/**
		 * These three methods always report success: no failure and no system or user exception.
		 */
		public boolean failed() {
			return false;
		}

		public void finishedMarshallingReturnValue() {
			com.obnefen.eas.api.comm.b.currentInvocationBlock.set(null);
			if (instanceKey != null)
				componentTransactionManager.componentDestroyed(instanceKey);
		}

		/**
		 * The key is created only when asked for, so componentDestroyed is called only for
		 * requests that used one.
		 */
		public Object getInstanceKey() {
			if (instanceKey == null)
				instanceKey = new Object();
			return instanceKey;
		}

		public Throwable getSystemException() {
			return null;
		}

		public Throwable getUserException() {
			return null;
		}

		public Object invoke(Object[] arg0) throws IOException {
			com.obnefen.eas.api.comm.b.currentInvocationBlock.set(this);
			servletRequest.service();
			return null;
		}
	}

	/**
	 * Binds the thread's reused objects to this request and links request and response, then
	 * invokes. The finally block resets them even if invoke throws. The rollback below runs only
	 * when invoke returns normally.
	 */
	private void handleRequest(com.obnefen.eas.api.f.b rq, com.obnefen.eas.api.f.c rs, WebConApplication wapp) throws IOException {
		checkDestroyed();

		RequestContext context = RequestContext.get(this);
		HttpServletRequestImpl servletRequest = context.request;
		HttpServletResponseImpl servletResponse = context.response;
		InvocationBlockImpl ib = context.invocationBlock;

		ib.init(servletRequest);
		servletRequest.setWebApplication(wapp);
		servletRequest.setHTTPRequest(rq);
		servletResponse.setWebApplication(wapp);
		servletResponse.setHTTPResponse(rs);

		servletRequest.setHttpServletResponse(servletResponse);
		servletResponse.setHttpServletRequest(servletRequest);

		try {
			ib.invoke(null);
		}
		finally {
			servletRequest.init();
			servletResponse.init();
			ib.finishedMarshallingReturnValue();
		}

		try {
			// A transaction the servlet left open on this thread is rolled back, so it does not
			// carry over into the next request the thread serves.
			if (getTransactionManager().getTransaction() != null)
				getTransactionManager().rollback();
		}
		catch (SystemException se) {
			log.error("failed to roll back open transaction", se);
		}
	}

	public RequestDispatcher createRequestDispatcher(WebApplication app, WebComponent servlet, ServletMappingResult servletMappingResult,
			boolean preinvoked) {

		// The app must be an EasWebApplication, or the cast throws.
		return new ComponentRequestDispatcher((EasWebApplication) app, servlet, servletMappingResult, preinvoked);
	}

	/**
	 * Static, so all containers in the JVM share it. checkForPublicApp sets it and doStop clears
	 * it.
	 */
	private static EasWebApplication publicApp;

	/**
	 * Compares canonical paths, so "pub/../pub" and "pub" match the same PUBLIC_DIR. A null root
	 * dir, a mismatch or any exception leaves publicApp unchanged.
	 */
	void checkForPublicApp(WebConApplication app) {
		if (app.getRootDir() == null)
			return;
		final String appDir = app.getRootDir().toString();
		File f = Util.getFile("PUBLIC_DIR");
		try {
			if (!f.getCanonicalPath().equals(new File(appDir).getCanonicalPath()))
				return;
			else
				publicApp = (EasWebApplication) app;
		}
		catch (Exception e) {
		}
	}

	EasWebApplication getPublicApp() {
		return publicApp;
	}

	/**
	 * On a FailoverEvent, all sessions of each application with a ClusterSessionManager are
	 * replicated to the first allowed host. Any Throwable is logged and not rethrown, including
	 * the one raised when the host array is empty.
	 */
	protected void doHandleKernletEvent(KernletEvent ke) {

		super.doHandleKernletEvent(ke);

		try {
			if (ke instanceof FailoverEvent) {
				String[] hosts = ((FailoverEvent) ke).getAllowedReplicationServers();

				// This local snapshot shadows the apps field inside the block.
				WebApplication[] apps = this.getWebApplications();
				boolean replicationSuccessfulForAllApps = true;

				for (int i = 0; i < apps.length; i++) {
					if (((EasWebApplication) apps[i]).sessionManager instanceof ClusterSessionManager) {
						boolean replicatonForApp = ((ClusterSessionManager) ((EasWebApplication) apps[i]).sessionManager).replicateAllSessionTo(hosts[0]);
						if (!replicatonForApp)
							replicationSuccessfulForAllApps = false;
					}
				}

				// One warning is logged for all failed applications together. Successful ones are
				// not rolled back.
				if (!replicationSuccessfulForAllApps)
					log
							.warn("There where errors while replication the session in the web container. Not all session may have been replicated correctly.");
			}
		}
		catch (Throwable t) {
			log.error("Error while handling planned failover in webcontainer: " + this.getName(), t);
		}
	}

	public void addEjbJar(EjbJar ejbJar) {
		ejbJars.add(ejbJar);
	}

}
