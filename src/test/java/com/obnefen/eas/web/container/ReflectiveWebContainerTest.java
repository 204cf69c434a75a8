/*
 * Runs a real web container in a test system container and checks it over raw HTTP. The tests
 * cover servlets at their mappings, static files with WEB-INF hidden, a JSP compiled on its first
 * request, and sessions carried by a cookie. The nested Server does the wiring for this test and
 * for PortletContainerImplTest. Its constructor provides the services that the HTTP kernlet and
 * the web container look up, then adds both kernlets and initialises them. newApplication and
 * addServlet build an application model that is added to the container. start and stop run the
 * system container, and get sends one HTTP/1.0 GET to the loopback port that LoopbackTcp bound.
 * setUp and tearDown follow this order: construct, add applications, start, send requests, stop.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.container.J2EEComponentContainer;
import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.metamodel.a.ParameterImpl;
import com.obnefen.eas.api.metamodel.a.ServletComponentImpl;
import com.obnefen.eas.api.metamodel.a.ServletMappingImpl;
import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.http.HTTPKernlet;
import com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.kernlet.AbstractKernlet;
import com.obnefen.util.dir.DirHandleClassLoader;
import com.obnefen.util.dir.Volume;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

import junit.framework.TestCase;

/**
 * The web container started in a system container serves the servlets and files of a web
 * application through the HTTP service, at the application's context root.
 */
public class ReflectiveWebContainerTest extends TestCase {

	public static class GreetingServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			response.setContentType("text/plain");
			// The greeting is a context init parameter of the application, not of the servlet. For
			// /shop/greet/now?name=Ann the context path is /shop and the servlet path is /greet.
			// The /now part is path info and is not printed.
			response.getWriter().print(getServletContext().getInitParameter("greeting") + " " + request.getParameter("name")
					+ " at " + request.getContextPath() + request.getServletPath());
		}
	}

	public static class VisitServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// Creating the session makes the container send its cookie. The count starts at 1 and
			// grows by one with each request in the same session.
			HttpSession session = request.getSession(true);
			Integer visits = (Integer) session.getAttribute("visits");
			visits = new Integer(visits == null ? 1 : visits.intValue() + 1);
			session.setAttribute("visits", visits);
			response.setContentType("text/plain");
			response.getWriter().print("visit " + visits);
		}
	}

	Server server;

	protected void setUp() throws Exception {
		server = new Server();
		EasWebApplication app = server.newApplication("shop");
		File appDir = app.getRootDir().getFile();
		// A minimal deployment descriptor in WEB-INF, which the second test expects not to be
		// served.
		new File(appDir, "WEB-INF").mkdir();
		FileWriter w = new FileWriter(new File(appDir, "WEB-INF/web.xml"));
		w.write("<web-app/>");
		w.close();
		w = new FileWriter(new File(appDir, "index.html"));
		w.write("<p>welcome</p>");
		w.close();
		w = new FileWriter(new File(appDir, "hello.jsp"));
		// The page mixes an EL expression and a scriptlet expression, so a request with name=Bo
		// gives Hi Bo, 3.
		w.write("<%@ page contentType=\"text/plain\" %>Hi ${param.name}, <%= 1 + 2 %>");
		w.close();
		Server.addServlet(app, "greeter", GreetingServlet.class, "/greet/*");
		Server.addServlet(app, "visits", VisitServlet.class, "/visit");
		ParameterImpl greeting = new ParameterImpl();
		greeting.setName("greeting");
		greeting.setValue("hello");
		// The parameter is added to the application itself, so the greeting servlet reads it from
		// the servlet context.
		app.addModelElement(greeting);
		server.container.addWebApplication(app);
		server.start();
	}

	protected void tearDown() throws Exception {
		server.stop();
	}

	public void testServletOfTheApplicationAnswersAtItsMapping() throws Exception {
		String r = server.get("/shop/greet/now?name=Ann");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(r, r.endsWith("\r\n\r\nhello Ann at /shop/greet"));
	}

	public void testFilesOfTheApplicationAreServedButNotItsWebInf() throws Exception {
		String r = server.get("/shop/index.html");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(r, r.endsWith("\r\n\r\n<p>welcome</p>"));
		r = server.get("/shop/WEB-INF/web.xml");
		// Only the status line is checked: a file under WEB-INF answers 404.
		assertTrue(r, r.startsWith("HTTP/1.1 404 "));
	}

	public void testPageIsCompiledOnFirstRequestAndRun() throws Exception {
		// the classes the generated servlet is compiled against
		System.setProperty("obnefen.user.classpath", System.getProperty("java.class.path"));
		String r = server.get("/shop/hello.jsp?name=Bo");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(r, r.endsWith("\r\n\r\nHi Bo, 3"));
	}

	public void testSessionIsKeptBetweenRequestsByItsCookie() throws Exception {
		String r = server.get("/shop/visit");
		assertTrue(r, r.endsWith("\r\n\r\nvisit 1"));
		int at = r.indexOf("Set-Cookie: JSESSIONID=");
		assertTrue(r, at != -1);
		// Takes the cookie's name=value pair, from after "Set-Cookie: " up to the first semicolon,
		// and sends it back as a Cookie header.
		String id = r.substring(at + "Set-Cookie: ".length(), r.indexOf(';', at));
		r = server.get("/shop/visit", "Cookie: " + id + "\r\n");
		assertTrue(r, r.endsWith("\r\n\r\nvisit 2"));
		// A request without the cookie starts a new session, so the count is back at 1.
		r = server.get("/shop/visit");
		assertTrue(r, r.endsWith("\r\n\r\nvisit 1"));
	}

	/**
	 * A system container holding the HTTP kernlet and the web container, as the server starts them,
	 * with the services they look up; HTTP is served on a free loopback port.
	 */
	public static class Server {

		static {
			// Runs once, when Server is first used and before any instance sets up its kernlets.
			// Every Server in the JVM therefore shares this one domain folder and its
			// servers/server1 folder.
			try {
				File domain = File.createTempFile("domain", "");
				domain.delete();
				new File(domain, "servers/server1").mkdirs();
				System.setProperty("obnefen.domain.dir", domain.getPath());
			}
			catch (IOException e) {
				// The failure is rethrown as an unchecked exception, since a static block cannot
				// throw checked ones.
				throw new IllegalStateException(e.toString());
			}
			System.setProperty("obnefen.server.name", "server1");
			System.setProperty("obnefen.local.host", "127.0.0.1");
			// the server's ORB and RMI over IIOP, under which the management objects are exported
			System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
			System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
			System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
			System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
			System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
		}

		/** The system container the web container runs in. */
		static class TestSystemContainer extends AbstractKernlet implements SystemContainer {
			/**
			 * Set by Server to test. The container's other answers are fixed: no component
			 * containers, no realm, not clustered.
			 */
			String containerName;

			public void setContainerName(String containerName) {
				this.containerName = containerName;
			}

			public String getContainerName() {
				return containerName;
			}

			public J2EEComponentContainer[] getComponentContainers() {
				return new J2EEComponentContainer[0];
			}

			public String getSecurityRealm() {
				return null;
			}

			public String getVolumeInflateStrategy() {
				return null;
			}

			public void setVolumeInflateStrategy(String volumeInflateStrategy) {
			}

			public boolean isClustered() {
				return false;
			}

			public String getClusterName() {
				return null;
			}

			public void restart() {
			}

			public void configure(com.obnefen.eas.util.prefs.b preferences) {
			}

			public void registerInboundMessagingProvider(BeanContextServiceProvider p) {
			}

			public void releaseInboundMessagingProvider(BeanContextServiceProvider p) {
			}
		}

		/** Plain TCP on a free loopback port: each accepted connection goes to the endpoint's handler. */
		static class LoopbackTcp implements com.obnefen.eas.api.service.r, com.obnefen.eas.api.k.a {
			ServerSocket serverSocket;
			com.obnefen.eas.api.k.b handler;

			/**
			 * Whatever address and port are asked for, the same single endpoint, this object, is
			 * returned.
			 */
			public com.obnefen.eas.api.k.a getOrCreateEndpoint(InetAddress localAddress, int port) {
				return this;
			}

			public com.obnefen.eas.api.k.a getOrCreateSSLEndpoint(InetAddress localAddress, Integer port, String protocol, String keyStoreManagerType,
					String encryptionAlgorithm, String keyStoreMOName, String trustStoreMOName, Boolean requireConfidentiality, Boolean requireIntegrity,
					Boolean requireTrustInServer, Boolean requireTrustInClient) {
				// Only plain endpoints can be made, and asking for SSL fails.
				throw new IllegalStateException("no SSL");
			}

			public void addEndpointHandler(com.obnefen.eas.api.k.a endpoint, com.obnefen.eas.api.k.b handler) {
				this.handler = handler;
				try {
					// Port 0 lets the system pick a free port, bound to loopback only, with a
					// backlog of 10. getPort later tells get where to connect.
					serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
				}
				catch (IOException e) {
					throw new IllegalStateException(e.toString());
				}
				Thread t = new Thread() {
					public void run() {
						try {
							// On this one accept thread, each accepted socket goes to whichever
							// handler is set at that moment.
							while (true)
								LoopbackTcp.this.handler.connectionEstablished(serverSocket.accept(), LoopbackTcp.this);
						}
						catch (IOException closed) {
						}
					}
				};
				// As a daemon thread, it does not keep the JVM running after the tests.
				t.setDaemon(true);
				t.start();
			}

			public void removeEndpointHandler(com.obnefen.eas.api.k.a endpoint) {
				try {
					// Closing the socket makes the blocked accept throw, which ends the accept
					// thread.
					serverSocket.close();
				}
				catch (IOException ignored) {
				}
			}

			public InetAddress getLocalAddress() {
				return serverSocket.getInetAddress();
			}

			public int getPort() {
				return serverSocket.getLocalPort();
			}

			public boolean isSecure() {
				return false;
			}

			public boolean isLocal() {
				return true;
			}

			public void setBacklog(int backlog) {
			}

			/**
			 * Matches the backlog the socket was bound with; setBacklog has no effect.
			 */
			public int getBacklog() {
				return 10;
			}

			public void setHandler(com.obnefen.eas.api.k.b handler) {
				this.handler = handler;
			}

			public com.obnefen.eas.api.k.b getHandler() {
				return handler;
			}
		}

		/**
		 * Registers the service with the system container under the given class. Every requestor
		 * gets the same object, and no selectors are offered.
		 */
		public void provide(Class serviceClass, final Object service) {
			system.addService(serviceClass, new BeanContextServiceProvider() {
				public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
					return service;
				}

				public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
				}

				public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
					return Collections.EMPTY_LIST.iterator();
				}
			});
		}

		/** A service of the given type whose methods do nothing and answer null. */
		public static Object idle(Class type) {
			// hashCode and equals are answered by identity, so each proxy behaves as a distinct
			// object in hash tables. Every other method, toString included, gives null.
			return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("hashCode"))
						return new Integer(System.identityHashCode(proxy));
					if (method.getName().equals("equals"))
						return Boolean.valueOf(proxy == args[0]);
					return null;
				}
			});
		}

		/**
		 * Field initialisers run before the constructor body, so provide can use system from the
		 * constructor's first line.
		 */
		public final TestSystemContainer system = new TestSystemContainer();
		public final ReflectiveWebContainer container = new ReflectiveWebContainer();
		final LoopbackTcp tcp = new LoopbackTcp();

		/**
		 * Builds the system container and initialises its kernlets; web applications are added after
		 * this and before start.
		 */
		public Server() throws Exception {
			system.setContainerName("test");
			// All services are provided before the kernlets are added and initialised, so they are
			// there when the kernlets look them up.
			provide(com.obnefen.eas.api.service.r.class, tcp);
			provide(com.obnefen.eas.api.service.s.class, new com.obnefen.util.i(1, "DefaultHTTPThreadPool"));
			provide(NamingService.class, idle(NamingService.class));
			provide(TransactionManager.class, idle(TransactionManager.class));
			provide(com.obnefen.eas.api.service.a.class, idle(com.obnefen.eas.api.service.a.class));
			// newMBeanServer gives an MBean server that MBeanServerFactory keeps no reference to,
			// so each Server has its own.
			final MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
			provide(J2EEManagementService.class, new J2EEManagementService() {
				public MBeanServer getMBeanServer() {
					return mbeanServer;
				}

				public String getDomainNamePart() {
					return "test";
				}

				public String getServerNamePart() {
					return "server1";
				}

				public boolean isRemoteMBeanServerAvailable() {
					return false;
				}
			});

			HTTPKernlet http = new HTTPKernlet();
			// The identity hash gives each Server a node of its own in the in-memory preference
			// tree.
			b prefs = (b) new MemoryBasedObnefenPreferencesFactory().systemRoot().node("HTTP" + System.identityHashCode(this));
			b endpoint = prefs.node("endpoints").node("DEFAULT_ENDPOINT");
			endpoint.putBoolean("httpEnabled", true);
			// The default host localhost matches the Host header that get sends.
			endpoint.put("defaultHost", "localhost");
			http.configure(prefs);
			// The HTTP kernlet is added ahead of the web container.
			system.add(http);
			system.add(container);
			system.init();
		}

		/**
		 * A web application at the context root, whose files are in a new temporary folder.
		 */
		public EasWebApplication newApplication(String contextRoot) throws IOException {
			// The temporary file gives a unique name, which is then turned into an empty folder.
			File appDir = File.createTempFile("webapp", "");
			appDir.delete();
			appDir.mkdirs();
			jb factory = new jb();
			// The class loader's parent is the test's class loader, so the tests' servlet and
			// portlet classes can be loaded by name.
			factory.setClassLoader(new DirHandleClassLoader(getClass().getClassLoader()));
			EasWebApplication app = (EasWebApplication) new com.obnefen.eas.web.a.MetaModelFactoryCreateOperationsImpl(factory).createWebApplication();
			app.setDisplayName(contextRoot);
			app.setDeployedAppName(contextRoot);
			app.setSpecVersion("2.4");
			app.setContextRoot(contextRoot);
			app.setApplicationRootDir(Volume.openVolume(appDir, new Properties()).getRootDir());
			// The web application's root folder is the same as the application's root folder.
			app.setRootDir(app.getApplicationRootDir());
			return app;
		}

		public static void addServlet(EasWebApplication app, String name, Class servletClass, String urlPattern) {
			// A servlet component and a mapping with the same name bind the class to the URL
			// pattern.
			ServletComponentImpl servlet = new ServletComponentImpl();
			servlet.setName(name);
			servlet.setClassname(servletClass.getName());
			app.addModelElement(servlet);
			ServletMappingImpl mapping = new ServletMappingImpl();
			mapping.setName(name);
			mapping.setURLPattern(urlPattern);
			app.addModelElement(mapping);
		}

		public void start() throws Exception {
			system.start();
		}

		public void stop() throws Exception {
			system.stop();
		}

		/**
		 * The whole HTTP/1.0 response to a GET of the URI.
		 */
		public String get(String uri) throws IOException {
			return get(uri, "");
		}

		/**
		 * The same with the given header lines, each ending in CR LF.
		 */
		public String get(String uri, String headers) throws IOException {
			Socket s = new Socket(InetAddress.getByName("127.0.0.1"), tcp.getPort());
			try {
				// If a response never ends, the read fails after 10 seconds instead of hanging the
				// test.
				s.setSoTimeout(10000);
				OutputStream out = s.getOutputStream();
				// An HTTP/1.0 request without keep-alive makes the server close the connection
				// after the response, and that closing is how the read loop knows it is done.
				out.write(("GET " + uri + " HTTP/1.0\r\nHost: localhost\r\n" + headers + "\r\n").getBytes("ISO-8859-1"));
				out.flush();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read gives -1 at the end of the stream, and with a non-empty buffer it never
				// gives 0.
				while ((n = in.read(buf)) > 0)
					bytes.write(buf, 0, n);
				// ISO-8859-1 maps each byte to one char, so the status line, headers and body come
				// back unchanged.
				return bytes.toString("ISO-8859-1");
			}
			finally {
				s.close();
			}
		}
	}
}
