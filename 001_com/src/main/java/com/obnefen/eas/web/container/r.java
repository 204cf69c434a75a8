package com.obnefen.eas.web.container;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;
import com.obnefen.eas.api.metamodel.a.jb;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

public class r
		implements com.obnefen.eas.api.service.h, BeanContextServiceProvider {

	protected static final String WEB_SERVICES_SERVLET_NAME = "com.obnefen.jaxrpc.server.JAXRPCServlet";

	protected static final String WSDL_PROVIDER_SERVLET_NAME = "com.obnefen.jaxrpc.server.WSDLProviderServlet";

	private static final Category log = Category
			.getInstance(r.class.getName());

	protected HashMap webApplications = new HashMap();

	protected static int counter = 0;

	public void install(EjbComponent ejb, PortComponent port, String mapping,
			String jndiName, bFactory fac) {
		if (log.isDebugEnabled()) {
			log.debug("install called in EjbWebServiceInstaller - ejbComponent: "
					+ ejb.getName());
		}
		String servletName = port.getName() + "Servlet";
		WebserviceEndpoint endpoint = ejb.getWebserviceEndpoint();

		EjbWebserviceWebApplication webApplication = getWebApplication(
				endpoint, port.getName(), jndiName, fac);

		EjbJar ejbJar = (EjbJar) ((WebService) port.getOwner()).getOwner();

		String urlPattern = calculateURLPattern(endpoint);

		webApplication.addWebServiceEjbJar(urlPattern, ejbJar);

		ServletComponent servlet = createServlet(webApplication
				.getMetaModelFactory(), servletName, WEB_SERVICES_SERVLET_NAME);
		webApplication.addModelElement(servlet);

		String wsdlProviderServletName = servletName + "ObnefenWSDLProvider";
		ServletComponent wsdlProviderServlet = createServlet(webApplication
				.getMetaModelFactory(), wsdlProviderServletName,
				WSDL_PROVIDER_SERVLET_NAME);
		webApplication.addModelElement(wsdlProviderServlet);

		ServletMapping sm = createMapping(webApplication.getMetaModelFactory(),
				servlet, urlPattern);
		webApplication.addModelElement(sm);

		urlPattern = urlPattern.endsWith("/") ? (urlPattern + "*") : urlPattern
				+ "/*";

		ServletMapping wsdlProviderMapping = createMapping(webApplication.getMetaModelFactory(),
				wsdlProviderServlet, urlPattern);
		webApplication.addModelElement(wsdlProviderMapping);

		addInitParams(webApplication.getMetaModelFactory(), servlet, port,
				ejb);
		addInitParams(webApplication.getMetaModelFactory(),
				wsdlProviderServlet, port, ejb);
		// Protect the web service mapping when the endpoint requires authentication
		if (endpoint.getAuthMethod() != null) {
			webApplication.addModelElement(createSecurityConstraint(
					webApplication.getMetaModelFactory(), sm, port,
					ejb, endpoint.getTransportGuarantee(), webApplication));
		}

	}

	protected SecurityConstraint createSecurityConstraint(
			MetaModelFactory metaModelFactory, ServletMapping smd,
			PortComponent wsd, EjbComponent ejbComponentDescription,
			String transportGuarantee, EjbWebserviceWebApplication webApplication) {

		SecurityConstraint securityConstraint = metaModelFactory
				.createSecurityConstraint();

		WebResourceCollection wrc = metaModelFactory
				.createWebResourceCollection();
		wrc.setName(smd.getName() + "WebRes");
		wrc.setUrlPatterns(new String[] { smd.getURLPattern() });
		wrc.setHttpMethods(new String[] { "POST", "GET" });

		securityConstraint.addModelElement(wrc);

		AuthConstraint ac = metaModelFactory.createAuthConstraint();

		EjbJar ejbJar = (EjbJar) ((WebService) wsd.getOwner()).getOwner();
		Set roleNames = new HashSet();

		// Collect the names of the roles used by the bean's operations
		EjbOperation[] ops = ejbComponentDescription.getOperations();
		for (int k = 0; k < ops.length; k++) {
			SecurityRole[] securityRoles = ops[k].getSecurityRoles();
			for (int l = 0; l < securityRoles.length; l++) {
				roleNames.add(securityRoles[l].getName());

			}
		}

		for (Iterator i = roleNames.iterator(); i.hasNext();) {

			String roleName = (String) i.next();
			SecurityRole securityRoleDescription = (SecurityRole) ejbJar
					.selectModelElement(new NameTypePredicate(roleName,
							SecurityRole.class));
			if (securityRoleDescription != null) {
				SecurityRole securityRole = null;
				SecurityRole[] tmp = webApplication.getSecurityRoles();
				for (int k = 0; k < tmp.length; k++) {
					if (tmp[k].getName().equals(
							securityRoleDescription.getName()))
						securityRole = tmp[k];
				}
				if (securityRole == null) {
					securityRole = metaModelFactory.createSecurityRole();
					securityRole.setName(securityRoleDescription.getName());
					securityRole.setPrincipalNames(securityRoleDescription
							.getPrincipalNames());
					securityRole.setPrincipalClass(securityRoleDescription
							.getPrincipalClass());
					webApplication.addModelElement(securityRole);
				}

				ac.addSecurityRole(securityRole);
			} else
				log
						.error("Undeclared security role \"" + roleName
								+ "\" used in auth-constraint");

			securityConstraint.addModelElement(ac);
		}
		securityConstraint.setTransportGuarantee(transportGuarantee);
		return securityConstraint;
	}

	protected void addInitParams(MetaModelFactory metaModelFactory,
			ServletComponent servletDescription, PortComponent portComponentDescription,
			EjbComponent ejbComponentDescription) {
		/* Add port-component-name parameter */

		Parameter parameterDescription = metaModelFactory.createParameter();
		parameterDescription.setName("port-component-name");
		parameterDescription.setValue(portComponentDescription.getName());
		servletDescription.addModelElement(parameterDescription);

		/* Add webservice-description-name parameter */
		WebService webService = (WebService) portComponentDescription.getOwner();

		parameterDescription = metaModelFactory.createParameter();
		parameterDescription.setName("webservice-description-name");
		parameterDescription.setValue(webService.getName());
		servletDescription.addModelElement(parameterDescription);

		/* Add session-bean-name parameter */

		parameterDescription = metaModelFactory.createParameter();
		parameterDescription.setName("session-bean-name");
		parameterDescription.setValue(ejbComponentDescription.getName());
		servletDescription.addModelElement(parameterDescription);

	}

	protected ServletMapping createMapping(MetaModelFactory metaModelFactory,
			ServletComponent servlet, String urlPattern) {
		ServletMapping m = metaModelFactory.createServletMapping();
		m.setName(servlet.getName());
		m.setURLPattern(urlPattern);

		return m;
	}

	protected ServletComponent createServlet(MetaModelFactory metaModelFactory,
			String servletName, String servletClassName) {

		ServletComponent servlet = metaModelFactory.createServletComponent();
		servlet.setName(servletName);
		servlet.setClassname(servletClassName);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Class servletClass = Class.forName(servletClassName, false, loader);
			servlet.setServletClass(servletClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		servlet.setLoadOnStartup(true);

		return servlet;

	}

	protected EjbWebserviceWebApplication getWebApplication(
			WebserviceEndpoint endpoint, String portComponentName,
			String jndiName, bFactory fac) {
		String contextRoot = calculateContextRoot(endpoint, jndiName);
		int count = ++counter;
		if (getWebApplication(contextRoot) == null) {
			EjbWebserviceWebApplication webApp = new EjbWebApplication();

			webApp.setName(portComponentName + "EJBWSWebApp_" + count);
			webApp.setURI(portComponentName + "EJBWSWebApp_" + count);
			webApp.setDisplayName(portComponentName + "EJBWSWebApp_" + count);
			webApp.setMetaModelFactory(new jb());
			webApp.setContextRoot(contextRoot);
			webApp.setInvocationFactory(fac);
			if (endpoint.getAuthMethod() != null) {
				webApp.setAuthMethod(endpoint.getAuthMethod());
				if (endpoint.getRealm() != null) {
					webApp.setRealmName(endpoint.getRealm());
				} else {
					webApp.setRealmName("default");
				}
			}

			webApplications.put(contextRoot, webApp);
			if (log.isDebugEnabled()) {
				log
						.debug("Added web application with contextRoot: "
								+ contextRoot);
			}
			return webApp;
		} else {
			EjbWebserviceWebApplication webApp = (EjbWebserviceWebApplication) getWebApplication(contextRoot);
			if (webApp.getAuthMethod() == null && endpoint.getAuthMethod() == null) {
				// do nothing
			} else if (webApp.getAuthMethod() == null
					&& endpoint.getAuthMethod() != null) {
				// change the authmethod
				webApp.setAuthMethod(endpoint.getAuthMethod());
			} else if (webApp.getAuthMethod() != null
					&& endpoint.getAuthMethod() == null) {
				// do nothing
			} else if (webApp.getAuthMethod().equals(endpoint.getAuthMethod())) {
				// do nothing
			} else {
				// a context root cannot be shared by applications with
				// different auth-methods
				log
						.error("A web application with the specified context root: "
								+ contextRoot
								+ " exists, "
								+ "but its auth-method is: "
								+ webApp.getAuthMethod()
								+ " , and the one looked for has auth-method: "
								+ endpoint.getAuthMethod());
				return null;
			}
			return webApp;
		}
	}

	protected String calculateContextRoot(WebserviceEndpoint endpoint,
			String jndiName) {
		String contextRoot;

		if (endpoint != null) {
			contextRoot = endpoint.getContextRoot();

			if (contextRoot == null) {
				contextRoot = "ws" + jndiName;
			}
		} else {
			contextRoot = "ws" + jndiName;
		}

		return contextRoot;
	}

	protected String calculateURLPattern(WebserviceEndpoint endpoint) {
		String result;

		if (endpoint != null) {
			result = endpoint.getMapping();
		} else {
			result = "/";
		}

		if (!result.startsWith("/")) {
			result = "/" + result;
		}

		return result;
	}

	protected WebApplication getWebApplication(String contextRoot) {
		return (EjbWebApplication) webApplications.get(contextRoot);
	}


	public WebApplication[] getWebApplications() {

		Collection wa = webApplications.values();

		WebApplication[] result = new WebApplication[wa.size()];
		wa.toArray(result);

		return result;
	}

	public Iterator getCurrentServiceSelectors(BeanContextServices s, Class service) {

		ArrayList selectors = new ArrayList();

		return selectors.iterator();
	}

	public Object getService(BeanContextServices s, Object requestor, Class c, Object parameter) {
		return this;
	}

	public void releaseService(BeanContextServices s, Object requestor, Object service) {
	}
}
