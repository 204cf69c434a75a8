/*
 * Serves one JAX-RPC web service endpoint for a servlet stub. init must run first: it treats the
 * servlet context as the web application model, finds the web service and port component, may
 * publish the WSDL to a file location, and builds the runtime WSDL model and data layer factory.
 * GET, POST and PUT all go through handleRequest, which either forwards to the WSDL file or runs
 * the SOAP pipeline. That pipeline passes one context map through the request handler chain,
 * deserialization, the service call, response serialization, the response handler chain and the
 * HTTP response writer; each stage reads the operationException entry that earlier stages may set.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;
import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.util.dir.DirHandle;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Map;

import javax.naming.Context;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.MessageContext;

import org.apache.log4j.Category;

/**
 * Default implementation of the delegate from the HTTPServlet stub.
 * It uses the web application model, which the servlet context must provide.<p>
 * A request carrying a <code>wsdl</code> parameter is answered with the WSDL of the web service;
 * any other request is handled as a SOAP request.<p>
 * You may write your own delegate class, reusing as much or as little code as you wish, as long as it implements <code>c</code>.
 */
public class DefaultJAXRPCServletDelegate implements c {
	/**
	 * Set in init by casting the servlet context itself. handleSOAPRequest checks it for the EJB
	 * variant to decide whether to switch the class loader and the java:comp context.
	 */
	protected WebApplication webAppMetaModel;
	protected WebService webService;
	/**
	 * init assigns this only when exactly one port component matches the port name; otherwise it
	 * stays null. handleSOAPRequest reads its handlers on every request.
	 */
	protected PortComponent portComponent;
	/**
	 * Runtime WSDL model built at the end of init; it also supplies the type repository to the
	 * data layer factory.
	 */
	protected a_2 wsdlMetaModel;
	protected ServletContext servletContext;
	protected com.obnefen.jaxrpc.f.c.DataLayerFactory dataLayerFactory;
	static final Category log = Category.getInstance(DefaultJAXRPCServletDelegate.class.getName());

	/**
	 * Passed to getJavaCompContext so that an EJB-backed service runs with that session bean's
	 * naming context.
	 */
	private String sessionBeanName;

	/**
	 * All three HTTP methods share handleRequest, so a GET with a SOAP body and content type is
	 * processed like a POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	/**
	 * Shows the WSDL if a <code>wsdl</code> parameter is present, otherwise handles a SOAP request.
	 */
	protected void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Only parameter names are checked, case-insensitively, so "?wsdl", "?WSDL" and "?wsdl=x"
		// all select the WSDL. The loop stops at the first match.
		boolean wsdl = false;
		Enumeration enm = request.getParameterNames();

		while (enm.hasMoreElements()) {
			String p = (String)enm.nextElement();
			if ("wsdl".equalsIgnoreCase(p)) {
				wsdl = true;
				break;
			}
		}

		if (wsdl) {
			showWSDL(request, response);
		} else {
			handleSOAPRequest(request, response);
		}
	}

	protected void handleSOAPRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Every stage reads its inputs from this map and writes its results back into it. The
		// outer finally closes it even when a stage throws.
		com.obnefen.jaxrpc.b.a context = new com.obnefen.jaxrpc.b.a();
		try {
			// Surrounding quotes are stripped and a missing header becomes an empty string, so
			// later stages never see null here. For example, "urn:op" with its quotes becomes
			// urn:op.
			String soapActionHeader = normalizeString(request.getHeader("SOAPAction"));
			context.put("requestInputStream", request.getInputStream());
			context.put("webAppMetaModel", webAppMetaModel);
			context.put("wsdlMetaModel", wsdlMetaModel);
			context.put("dataLayerFactory", dataLayerFactory);
			context.put("portComponent", portComponent);
			context.put("soapAction", soapActionHeader);

			// A request without a content type is not treated as SOAP. It gets a short HTML page
			// that links to the WSDL instead.
			String contentType = request.getContentType();

			if (contentType != null) {
				context.put("Content-Type", contentType);
				// These keep the original class loader and naming context so the finally block can
				// restore them; null means nothing was switched.
				ClassLoader otherThread = null;
				Context oldContext = null;

				com.obnefen.jaxrpc.b.b handler = null;

				try {
					if (webAppMetaModel instanceof EjbWebserviceWebApplication) {
						EjbWebserviceWebApplication webApp;
						webApp = (EjbWebserviceWebApplication)webAppMetaModel;

						// For an EJB-backed endpoint, the thread's context class loader becomes
						// the EJB container's loader for the rest of the pipeline.
						otherThread = Thread.currentThread().getContextClassLoader();
						Thread.currentThread().setContextClassLoader(webApp.getEJBContainerClassLoader());

						// If the bean has no java:comp context, oldContext stays null and the
						// current context remains in place; only a warning is logged.
						Context newContext = webApp.getJavaCompContext(sessionBeanName);
						if (newContext != null) {
							oldContext = javaURLContextFactory.getJavaCompContext();
							javaURLContextFactory.setJavaCompContext(newContext);
						} else {
							log.warn("Could not set the context to the context of the session bean: " + sessionBeanName);
						}
					}
					{	//execute the server endpoint handler chain
						JAXRPCHandler[] handlers = portComponent.getJAXRPCHandlers();
						// The request-direction chain runs only when the port defines handlers. A
						// JAXRPCException is stored as a RemoteException in operationException,
						// which skips deserialization and the service call. The response
						// serializer below still runs. handlerType is removed afterwards so later
						// stages do not see the request marker.
						if (handlers != null && handlers.length != 0) {
							context.put("handlerType", "request");
							handler = new com.obnefen.jaxrpc.d.d(handlers);
							try {
								handler.handleMessage(context);
							} catch (JAXRPCException ex) {
								context.put("operationException", new RemoteException("JAXRPCException thrown while handeling request in server side handler", ex));
							}
							context.remove("handlerType");
						}
					}

					// Deserialization can also set operationException, so the check is repeated
					// before the service is invoked.
					if (context.get("operationException") == null) {
						com.obnefen.jaxrpc.c.DeserializationHandler requestHandler = new com.obnefen.jaxrpc.c.DeserializationHandler();
						requestHandler.handleMessage(context);
						if (context.get("operationException") == null) { //execute service and response if no error occured
							MessageContext msgCtx = (MessageContext)context.get("soapMessageContext");
							if (msgCtx == null) {
								//fall back to a default message context for the endpoint context
								msgCtx = new com.obnefen.jaxrpc.d.e();
							}
							// Gives the service access to the HTTP request, the message context
							// and the servlet context.
							context.put("servletEndpointContext", new ServletEndpointContextImpl(request, msgCtx, servletContext));

							WebServiceMessageHandler resApi = new WebServiceMessageHandler();
							resApi.handleMessage(context);
						}
					}

					// Runs whether or not operationException is set, so the serializer sees any
					// error recorded by earlier stages.
					com.obnefen.jaxrpc.c.SoapResponseSerializer responseHandler = new com.obnefen.jaxrpc.c.SoapResponseSerializer();
					responseHandler.handleMessage(context);


					// The chain that handled the request runs again in the response direction, and
					// only if it was created above. If it throws, the error is recorded and the
					// response is serialized a second time so that the reply reflects it.
					if (handler != null) {
						context.put("handlerType", "response");
						try {
							handler.handleMessage(context);
						} catch (JAXRPCException ex) {
							context.put("operationException", new RemoteException("JAXRPCException thrown while handeling response in server side handler", ex));

							com.obnefen.jaxrpc.c.SoapResponseSerializer respHandler = new com.obnefen.jaxrpc.c.SoapResponseSerializer();
							respHandler.handleMessage(context);
						}
					}
				} finally { //undo context class loader and comp context switch if any
					if (otherThread != null) {
						Thread.currentThread().setContextClassLoader(otherThread);
					}
					if (oldContext != null) {
						javaURLContextFactory.setJavaCompContext(oldContext);
					}
				}

				// The HTTP response is added only after the class loader and naming context have
				// been restored, so the final write happens outside the EJB context.
				context.put("HTTPServletResponse", response);

				com.obnefen.jaxrpc.h.SoapResponseHandler responseHandler = new com.obnefen.jaxrpc.h.SoapResponseHandler();
				responseHandler.handleMessage(context);
			} else {
				PrintWriter out = response.getWriter();
				response.setContentType("text/html");
				out.println("<html><body>");
				out.println("A web service is deployed here...");
				// The request URL is echoed inside an HTML attribute, so it is escaped; a quote
				// becomes &quot; and cannot end the href value.
				out.println("<a href='" + escapeHtml(request.getRequestURL().toString()) + "?wsdl'>WSDL for this Web service</a>");
				out.println("</body></html>");
			}
		} catch (Exception ex) {
			// Any exception from the pipeline or from writing the response ends up here and is
			// only printed. No error status is set in this method.
			ex.printStackTrace();
		} finally {
			context.close();
		}
	}

	/**
	 * Escapes the characters that are significant in HTML markup and attributes.
	 */
	private static String escapeHtml(String value) {
		// Each of the five markup characters is replaced by its entity and every other character
		// is copied unchanged. For example, a<b gives a&lt;b.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * Removes a preceding quote (") if present.
	 */
	private static String removePreceeding(String value) {
		// At most one leading quote is removed: a value with two leading quotes keeps one of them.
		if (value != null && value.length() > 0 && value.charAt(0) == '"') {
			String newValue = value.substring(1);
			return newValue;
		} else {
			return value;
		}
	}

	/**
	 * Removes a trailing quote (") if present.
	 */
	private static String removeTrailing(String value) {
		// At most one trailing quote is removed, mirroring removePreceeding.
		if (value != null && value.length() > 0 && value.charAt(value.length() - 1) == '"') {
			String newValue = value.substring(0, value.length() - 1);
			return newValue;
		} else {
			return value;
		}
	}

	/**
	 * Normalizes a string value. The preceding and the trailing qoute (") is removed if present.
	 *
	 * @return    the normalized string
	 */
	private String normalizeString(String value) {
		if (value != null) {
			// The trailing quote is removed first. A value made of a single quote character
			// becomes empty there, and removePreceeding then returns it unchanged because of its
			// length check.
			return removePreceeding(removeTrailing(value));
		} else {
			return "";
		}
	}

	/**
	 * Returns the mapping of the endpoint, starting with "/", or "/" if there is no endpoint.
	 */
	protected String calculateURLPattern(WebserviceEndpoint endpoint) {
		// A missing leading slash is added. For example, mapping svc/ep becomes /svc/ep, and a
		// null endpoint gives "/".
		String urlPattern;
		if (endpoint != null) {
			urlPattern = endpoint.getMapping();
		} else {
			urlPattern = "/";
		}

		if (!urlPattern.startsWith("/")) {
			urlPattern = "/" + urlPattern;
		}
		return urlPattern;
	}

	public void init(ServletContext servletContext, String serviceLinkName, String portName, String sessionBeanName) {
		this.servletContext = servletContext;
		this.sessionBeanName = sessionBeanName;
		// The servlet context must implement WebApplication; any other context class makes this
		// cast throw.
		webAppMetaModel = (WebApplication)servletContext;
		webService = webAppMetaModel.findWebService(serviceLinkName);
		// The port component is chosen by name and type. If zero or several match, portComponent
		// remains null.
		PortComponent[] comps = (PortComponent[]) webService.selectModelElements(new NameTypePredicate(portName, PortComponent.class), new PortComponent[0]);
		if (comps.length == 1) {
			portComponent = comps[0];
		}

		String wsdlPublishLocation = webService.getWsdlPublishLocation();

		// Publishing happens only for a non-empty location. Only locations starting with file: are
		// actually written.
		if (wsdlPublishLocation != null && wsdlPublishLocation.length() != 0) {
			//If a WSDL publish location is specified use it
			if (wsdlPublishLocation.startsWith("file:")) {
				DirHandle dirHandle = null;
				if (this.webAppMetaModel instanceof EjbWebserviceWebApplication) {
					// For an EJB service, the implementation reference names the bean. That bean's
					// webservice endpoint mapping, normalized by calculateURLPattern, selects the
					// root directory the publisher reads from.
					WebServiceEjbReference serviceEjbRef = (WebServiceEjbReference)this.portComponent.getServiceImplBeanRef();
					EjbWebserviceWebApplication ejbWebserviceWebApplication;
					ejbWebserviceWebApplication = (EjbWebserviceWebApplication)this.webAppMetaModel;
					WebserviceEndpoint endpoint = ejbWebserviceWebApplication.findEJB(serviceEjbRef.getEjbLinkName()).getWebserviceEndpoint();
					String patternURL = calculateURLPattern(endpoint);
					dirHandle = ejbWebserviceWebApplication.getRootDir(patternURL);
				} else {
					// A plain web application publishes relative to its own root directory.
					dirHandle = this.webAppMetaModel.getRootDir();
				}

				WSDLPublisher publisher = new WSDLPublisher(
						wsdlPublishLocation,
						dirHandle,
						webService.getWSDLFile(),
						(WebConApplication)servletContext,
						portComponent,
						webService
						);
				publisher.publish();
			} else if (wsdlPublishLocation.startsWith("http:") || wsdlPublishLocation.startsWith("https:") || wsdlPublishLocation.startsWith("file:")) {
				// TODO: NOT DONE YET
			} else {
				log.warn("WSDL PUBLISH LOCATION IS NOT A FILE OR HTTP URL - THIS IS NOT SUPPORTED YET - " + wsdlPublishLocation);
			}
		}

		// Built after any publishing; dataLayerFactory depends on this model and its type
		// repository.
		wsdlMetaModel = com.obnefen.jaxrpc.f.b.f.createRuntimeModel(webService);
		dataLayerFactory = getDataLayerFactory(wsdlMetaModel, webService.getJavaWSDLMapping());

	}

	/**
	 * Creates a data layer factory.
	 */
	protected com.obnefen.jaxrpc.f.c.DataLayerFactory getDataLayerFactory(a_2 wsdlModel, JavaWSDLMapping mapping) {
		// Two factories are combined into one composite. The WSDL-model factory uses a type mapper
		// built from the namespace-to-package map. The JAX-RPC serializer factory uses the same
		// mapping and type repository.
		Map namespaceMappings = mapping.getNamespace2PackageMap();
		com.obnefen.jaxrpc.i.c.d.a mapper;
		com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory modelFactory;
		com.obnefen.jaxrpc.f.c.JaxrpcDataLayerFactory serializerFactory;
		com.obnefen.jaxrpc.f.c.CompositeDataLayerFactory dataLayerFactory;

		mapper = new com.obnefen.jaxrpc.i.c.d.a((new com.obnefen.jaxrpc.i.c.a.ConsoleEmitter()), wsdlModel, namespaceMappings, wsdlModel.getTypeRepository(), mapping);
		modelFactory = new com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory(wsdlModel, namespaceMappings, mapper);

		serializerFactory = new com.obnefen.jaxrpc.f.c.JaxrpcDataLayerFactory(wsdlModel, mapping, wsdlModel.getTypeRepository());

		dataLayerFactory = new com.obnefen.jaxrpc.f.c.CompositeDataLayerFactory(modelFactory, serializerFactory);

		return dataLayerFactory;
	}

	/**
	 * Forwards the request to the file serving path of the WSDL file.
	 */
	protected void showWSDL(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String wsdlFileName = webService.getWSDLFile();
		// The WSDL file name is appended directly after serveFile. With servlet path /svc and file
		// /x.wsdl, the forward target is /svc/serveFile/x.wsdl, so the file name must begin with
		// its own slash.
		String path = request.getServletPath() + "/serveFile";
		servletContext.getRequestDispatcher(path + wsdlFileName).forward(request, response);
	}

	/**
	 * Returns the only port component, or the one whose WSDL port has the given local name.
	 */
	protected PortComponent getPortComponent(String portName) {
		// With exactly one port component, it is returned whatever portName is. Otherwise the
		// first one whose WSDL port local name equals portName is returned, or null if none
		// matches.
		PortComponent[] comps = (PortComponent[])webService.selectModelElements(new TypePredicate(PortComponent.class), new PortComponent[0]);
		if (comps.length == 1) {
			return comps[0];
		} else {
			for (int i = 0; i < comps.length; i++) {
				QNameWrapper qnwPort = comps[i].getWSDLPort();
				if (qnwPort != null) {
					if (portName.equals(qnwPort.getLocalPart())) {
						return comps[i];
					}
				}
			}
		}
		return null;
	}
}
