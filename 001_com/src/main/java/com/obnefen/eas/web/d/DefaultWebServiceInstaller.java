/*
 * Rewrites the deployment model of a web application so that each servlet-backed port component of
 * a web service is served by the JAX-RPC servlet. installWebService walks the service's port
 * components and passes only those whose implementation reference is a ServletReference to
 * installServletWebService. That method finds the named servlet component and hands it to
 * patchWebXMLDD. patchWebXMLDD swaps the servlet class, looks up the servlet's URL pattern, adds a
 * WSDL provider servlet mapped beneath that pattern, and attaches the port-component and
 * description names as parameters to both servlets. All changes are made in place on the
 * WebApplication given to the constructor.
 */
package com.obnefen.eas.web.d;

import com.obnefen.eas.api.container.WebServiceInstaller;
import com.obnefen.eas.api.metamodel.J2EEComponentReference;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.a.jb;

import org.apache.log4j.Category;

/*
 * DefaultWebServiceInstaller
 *
 * For servlet web services this installer:
 *
 * * Replaces &lt;servlet-class&gt; with our implementation {@link
 * com.obnefen.jaxrpc.server.JAXRPCServlet}
 *
 * * Adds a servlet serving the WSDL
 *
 * * Adds the
 * &lt;param-name&gt;port-component-name&lt;/param-name&gt; parameter
 *
 * * Adds the
 * &lt;param-name&gt;webservice-description-name&lt;/param-name&gt; parameter
 *
 */
public class DefaultWebServiceInstaller implements WebServiceInstaller
{
	private static final Category log = Category.getInstance(DefaultWebServiceInstaller.class.getName());

	/**
	 * The model that every lookup and every added element goes to; all calls on this installer
	 * share the same instance.
	 */
	protected WebApplication webApplication;
	
	protected static final String WEB_SERVICES_SERVLET_NAME = "com.obnefen.jaxrpc.server.JAXRPCServlet";
	protected static final String WSDL_PROVIDER_SERVLET_NAME = "com.obnefen.jaxrpc.server.WSDLProviderServlet";
	
	public DefaultWebServiceInstaller(WebApplication webApplication)
	{
		this.webApplication = webApplication;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnefen.eas.api.container.WebServiceInstaller#installWebService(com.obnefen.eas.api.metamodel.WebService,
	 *      java.lang.String)
	 */
	public void installWebService(WebService webService, String context)
	{
		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("Installing web service: ").append(webService.getName()).toString());
		}

		PortComponent[] portComponents = webService.getPortComponents();
		for (int i = 0; i < portComponents.length; i++)
		{
			// Port components implemented by anything other than a servlet reference are passed
			// over, with no change to the model.
			J2EEComponentReference serviceImpl = portComponents[i].getServiceImplBeanRef();
			//
			// servlet web service
			//
			if (serviceImpl instanceof ServletReference)
			{
				// The web service's name is passed on and becomes the webservice-description-name
				// value for this port.
				installServletWebService(portComponents[i], (ServletReference) serviceImpl, webService.getName());
			}
		}
	}

	protected void installServletWebService(PortComponent portComponent, ServletReference servlet, String webServiceDescriptionName)
	{
		if (log.isDebugEnabled())
		{
			log.debug("Web service is a \"servlet\" web service");
		}

		// look up the servlet component...
		ServletComponent targetServletComponent = WebComponentLookup.getServletComponent(this.webApplication, servlet);

		// patch the web.xml DD!
		patchWebXMLDD(targetServletComponent, portComponent.getName(), webServiceDescriptionName);
	}

	/**
	 * Adds a servlet and a mapping to the application model; the servlet is named after the given
	 * name plus "ObnefenWSDLProvider", so calling twice with one name gives two servlets of the
	 * same name.
	 */
	private ServletComponent addWSDLDownloadServlet(WebApplication webAppl, String name, String path)
	{
		MetaModelFactory factory = webAppl.getMetaModelFactory();

		ServletComponent servlet = factory.createServletComponent();
		
		// For a target servlet named "Echo" this gives "EchoObnefenWSDLProvider", used both as the
		// servlet name and as the mapping name that ties the mapping to that servlet.
		String servletName = name + "ObnefenWSDLProvider";
		
		webAppl.addModelElement(servlet);

		servlet.setName(servletName);
		servlet.setClassname("com.obnefen.jaxrpc.server.WSDLProviderServlet");

		// The provider class is resolved through the thread's context loader without being
		// initialized (second argument false); if it is not found, the stack trace is printed and
		// setup continues with only the class name set.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try
		{
			servlet.setServletClass(Class.forName("com.obnefen.jaxrpc.server.WSDLProviderServlet", false, cl));
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		servlet.setLoadOnStartup(true);

		ServletMapping servletMapping = webAppl.getMetaModelFactory().createServletMapping();
		servletMapping.setName(servletName);
		if(path.endsWith("/")) {
			servletMapping.setURLPattern(path + "*");			
		} else {
			servletMapping.setURLPattern(path + "/*");
		}
		webAppl.addModelElement(servletMapping);
		
		return servlet;
	}

	/**
	 * Patch that web.xml DD.
	 * 
	 * @param targetServlet
	 */
	protected void patchWebXMLDD(ServletComponent targetServlet, String portComponentName, String webServiceDescriptionName)
	{
		if (log.isDebugEnabled())
		{
			log.debug("Changing the servlet-class to: " + WEB_SERVICES_SERVLET_NAME);
		}
		
		// Replace the servletClass attribute of the servlet with JAXRPCServlet
		targetServlet.setServletClass(com.obnefen.jaxrpc.server.JAXRPCServlet.class);

		// Lookup url-pattern
		ServletMapping[] servletMappings = this.webApplication.getServletMappings();
		String servletMapping = null;
		// Scans all mappings without stopping early, so when several mappings carry the servlet's
		// name, the pattern of the last one is used.
		for(int i=0; i<servletMappings.length; i++)
		{
			if(targetServlet.getName().equals(servletMappings[i].getName()))
			{
				servletMapping = servletMappings[i].getURLPattern();
			}
		}
		// Add a wsdl serving servlet
		ServletComponent wsdl = addWSDLDownloadServlet(this.webApplication, targetServlet.getName(), servletMapping);

		// Add the &lt;param-name&gt;port-component-name&lt;/param-name&gt;
		MetaModelFactory factory = new jb();

		Parameter portComponentNameParameter = factory.createParameter();
		portComponentNameParameter.setName("port-component-name");
		portComponentNameParameter.setValue(portComponentName);

		// The same Parameter instance is added to both servlets, so a later change to its value
		// shows on each of them; the description-name parameter below is shared in the same way.
		targetServlet.addModelElement(portComponentNameParameter);
		wsdl.addModelElement(portComponentNameParameter);
		
		// Add the &lt;param-name&gt;webservice-description-name&lt;/param-name&gt;
		Parameter webServiceDescriptionNameParameter = factory.createParameter();
		webServiceDescriptionNameParameter.setName("webservice-description-name");
		webServiceDescriptionNameParameter.setValue(webServiceDescriptionName);

		targetServlet.addModelElement(webServiceDescriptionNameParameter);
		wsdl.addModelElement(webServiceDescriptionNameParameter);
	}
}
