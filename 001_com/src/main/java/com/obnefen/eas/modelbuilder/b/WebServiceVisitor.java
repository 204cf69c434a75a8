/*
 * Builds metamodel objects from the elements of a webservices deployment descriptor, one visit
 * method per element kind. visitWebservices must run first, because each WebService takes
 * namespace declarations from the stored root element. Each later visit walks up from its element
 * to the enclosing webservice-description and port-component and finds the objects built earlier
 * by name through modelBuilder. It then attaches a new child object, so calls must follow document
 * order: description, then port component, then handler, then that handler's init-params,
 * soap-headers and soap-roles. Both verifiers must be injected before any port-component or
 * handler element is visited.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.SOAPRole;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.eas.modelbuilder.ModelBuilder;
import com.obnefen.eas.modelbuilder.a.WebServiceHandlerVerifier;
import com.obnefen.eas.modelbuilder.a.WebServicePortVerifier;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * Serves as parent visitor for all webservice protocol related elements, such
 * as webservice-description, port-component and handler elements.
 */
public class WebServiceVisitor extends m
{
	/**
	 * Used for the debug trace at the start of each visit and for the error logged when a class
	 * cannot be loaded.
	 */
	private static final Category log = Category.getInstance(WebServiceVisitor.class.getName());

	/**
	 * Receives every WebService built here; visitServiceImplBean also flags it when it is an
	 * EjbJar and an ejb-link is found.
	 */
	protected J2EEModule parentJ2eeModule;

	/**
	 * Stays null until visitWebservices runs, and is then passed to declareNamespaces for every
	 * WebService created.
	 */
	protected Element webservicesElement;

	/**
	 * Holds each WebService in the order its description element was visited.
	 */
	protected List webServicesList = new ArrayList();

	/**
	 * Has no default, and visitPortComponent calls it without a null check, so it must be set
	 * before port components are visited.
	 */
	private WebServicePortVerifier webServicePortVerifier;

	/**
	 * Has no default, and visitHandler calls it without a null check, so it must be set before
	 * handler elements are visited.
	 */
	private WebServiceHandlerVerifier webServiceHandlerVerifier;

	/**
	 * The verifiers are not constructor arguments and must be supplied separately through their
	 * setters.
	 */
	public WebServiceVisitor(MetaModelFactory factory, ModelBuilder modelBuilder, J2EEModule parentJ2eeModule)
	{
		super(factory, modelBuilder);

		this.parentJ2eeModule = parentJ2eeModule;
	}

	/**
	 * Returns the field itself rather than a copy, so the caller sees WebServices added by later
	 * visits.
	 */
	public List getWebServices()
	{
		return webServicesList;
	}

	/**
	 * Just keeps a handle on the root webservices element for namespace
	 * declaration resolving.
	 */
	public void visitWebservices(Element webservicesElement)
	{
		this.webservicesElement = webservicesElement;
	}

	/**
	 * Creates one WebService per description element and registers it both with the parent module
	 * and in webServicesList.
	 */
	public void visitWebserviceDescription(Element webserviceDescriptionElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitWebserviceDescription called");
		}

		WebService webService = factory.createWebService();

		// Root declarations are applied first, then those on the description element itself.
		declareNamespaces(webservicesElement, webService);
		declareNamespaces(webserviceDescriptionElement, webService);

		webService.setDescription(getTextChild(webserviceDescriptionElement, "description"));
		webService.setDisplayName(getTextChild(webserviceDescriptionElement, "display-name"));
		webService.setJAXRPCMappingFile(getTextChild(webserviceDescriptionElement, "jaxrpc-mapping-file"));
		webService.setLargeIcon(getTextChild(webserviceDescriptionElement, "large-icon"));
		// This name is the key that every later visit method passes to modelLookup to find this
		// WebService again.
		webService.setName(getTextChild(webserviceDescriptionElement, "webservice-description-name"));
		webService.setSmallIcon(getTextChild(webserviceDescriptionElement, "small-icon"));
		webService.setWSDLFile(getTextChild(webserviceDescriptionElement, "wsdl-file"));

		parentJ2eeModule.addModelElement(webService);

		webServicesList.add(webService);
	}

	public void visitPortComponent(Element portComponentElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitPortComponent called");
		}

		// Obtain the associated webservice-description element.

		Element webserviceDescriptionElement = (Element) getParent(portComponentElement);

		// Find the associated WebService artifact.

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		// The lookup key is the same description-name text stored on the WebService in
		// visitWebserviceDescription, so that description must already have been visited.
		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		// Create the port-component artifact.

		PortComponent portComponent = factory.createPortComponent();

		// Namespaces are declared on the port component before getQNameChild receives it below, so
		// this call must stay ahead of the wsdl-port resolution.
		declareNamespaces(portComponentElement, portComponent);

		portComponent.setDescription(getTextChild(portComponentElement, "description"));
		portComponent.setDisplayName(getTextChild(portComponentElement, "display-name"));
		portComponent.setLargeIcon(getTextChild(portComponentElement, "large-icon"));
		portComponent.setName(getTextChild(portComponentElement, "port-component-name"));
		// resolveClass returns null when the class cannot be loaded, so the service endpoint
		// interface may be left null.
		portComponent.setServiceEndpointInterface(resolveClass(getTextChild(portComponentElement,
				"service-endpoint-interface")));
		portComponent.setSmallIcon(getTextChild(portComponentElement, "small-icon"));

		// The wsdl-port value is resolved with the port component passed in, which carries the
		// namespaces declared above.
		QName wsdlPortName = getQNameChild(portComponentElement, "wsdl-port", portComponent);

		// The QName is stored inside a factory-made wrapper rather than set directly on the port
		// component.
		QNameWrapper wrapper = factory.createQNameWrapper();

		wrapper.putQName(wsdlPortName);

		portComponent.setWSDLPort(wrapper);

		// Add the port-component (or my handle on it) to the WebService (or my
		// handle on it).

		webService.addModelElement(portComponent);

		// Verify all general settings related to this port component.

		webServicePortVerifier.verifyGeneralSettings(portComponent);
	}

	/**
	 * The service-impl-bean can either be an servlet-link element or an
	 * ejb-link element, so our resolution strategy must be slightly different
	 * depending on this.
	 */
	public void visitServiceImplBean(Element serviceImplBeanElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitServiceImplBean");
		}

		// service-impl-bean sits inside port-component, so its grandparent is the
		// webservice-description.
		Element webserviceDescriptionElement = (Element) getParent(getParent(serviceImplBeanElement));

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		Element portComponentElement = (Element) getParent(serviceImplBeanElement);

		// The port component is found by this name within the WebService only, through a
		// NameTypePredicate scoped to that WebService.
		String portComponentName = getTextChild(portComponentElement, "port-component-name");

		// Find the associated PortComponent artifact.

		PortComponent portComponent = (PortComponent) modelBuilder.modelLookup(new NameTypePredicate(portComponentName,
				PortComponent.class), webService);

		// servlet-link is checked first; ejb-link is read only when no servlet-link child exists,
		// and with neither child no reference is set.
		Element servletLinkElement = getChild(serviceImplBeanElement, "servlet-link");

		if (servletLinkElement != null)
		{
			ServletReference servletRef = factory.createServletReference();
			// The servlet reference holds only the trimmed text of the servlet-link element.
			servletRef.setServletName(getTextTrim(servletLinkElement));

			portComponent.setServiceImplBeanRef(servletRef);
		} else
		{
			Element ejbLinkElement = getChild(serviceImplBeanElement, "ejb-link");

			if (ejbLinkElement != null)
			{
				WebServiceEjbReference ejbRef = factory.createWebServiceEjbReference();
				ejbRef.setEjbLinkName(getTextTrim(ejbLinkElement));
				// The same trimmed ejb-link text serves as both the link name and the reference
				// name.
				ejbRef.setName(getTextTrim(ejbLinkElement));

				// Set the webservice-ejb-reference.

				portComponent.setServiceImplBeanRef(ejbRef);

				// Mark the associated EjbJar as a webservice EJB jar.

				if (parentJ2eeModule instanceof EjbJar)
				{
					((EjbJar) parentJ2eeModule).setIsWebserviceEjbJar(true);
				}
			}
		}
	}

	/**
	 * Adds a JAXRPCHandler to the port component found through the two enclosing elements, then
	 * runs the handler verifier on it.
	 */
	public void visitHandler(Element handlerElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitHandler called");
		}

		// Handler is a child of port-component, which is a child of
		// webservice-description

		Element webserviceDescriptionElement = (Element) getParent(getParent(handlerElement));

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		Element portComponentElement = (Element) getParent(handlerElement);

		String portComponentName = getTextChild(portComponentElement, "port-component-name");

		PortComponent portComponent = (PortComponent) modelBuilder.modelLookup(new NameTypePredicate(portComponentName,
				PortComponent.class), webService);

		// Create the jaxrpc-handler artifact.

		JAXRPCHandler jaxrpcHandler = factory.createJAXRPCHandler();

		declareNamespaces(handlerElement, jaxrpcHandler);

		jaxrpcHandler.setDescription(getTextChild(handlerElement, "description"));
		jaxrpcHandler.setDisplayName(getTextChild(handlerElement, "display-name"));
		jaxrpcHandler.setName(getTextChild(handlerElement, "handler-name"));
		// The handler class may end up null when resolveClass cannot load it.
		jaxrpcHandler.setHandlerClass(resolveClass(getTextChild(handlerElement, "handler-class")));

		// The handler is attached before verification, so it stays attached whatever the verifier
		// does.
		portComponent.addJAXRPCHandler(jaxrpcHandler);

		// Verify general requirements of jaxrpc-handler elements.

		webServiceHandlerVerifier.verifyGeneralSettings(jaxrpcHandler);
	}

	/**
	 * Needs the handler already built by visitHandler, which is found by handler-name inside its
	 * port component.
	 */
	public void visitInitParam(Element initParamElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitInitParam called");
		}

		// Immediate parent is the handler; the port component and description are two and three
		// levels up.
		Element handlerElement = (Element) getParent(initParamElement);

		// Handler element is a child of port-component which is a child of
		// webservice-description, which is a child of the webservices
		// element.

		Element webserviceDescriptionElement = (Element) getParent(getParent(getParent(initParamElement)));

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		Element portComponentElement = (Element) getParent(getParent(initParamElement));

		String portComponentName = getTextChild(portComponentElement, "port-component-name");

		PortComponent portComponent = (PortComponent) modelBuilder.modelLookup(new NameTypePredicate(portComponentName,
				PortComponent.class), webService);

		// Find the associated JAXRPCHandler object.

		String handlerName = getTextChild(handlerElement, "handler-name");

		// The handler lookup is scoped to the port component, so the same handler name under
		// another port is not matched.
		JAXRPCHandler jaxrpcHandler = (JAXRPCHandler) modelBuilder.modelLookup(new NameTypePredicate(handlerName,
				JAXRPCHandler.class), portComponent);

		// Create the init-param element.

		JAXRPCHandlerInitParam initParam = factory.createJAXRPCHandlerInitParam();

		declareNamespaces(initParamElement, initParam);

		initParam.setDescription(getTextChild(initParamElement, "description"));
		initParam.setName(getTextChild(initParamElement, "param-name"));
		// Description, name and value are each taken from the child element with that tag.
		initParam.setValue(getTextChild(initParamElement, "param-value"));

		// Add the init-param to the jaxrpc-handler.

		jaxrpcHandler.addJAXRPCHandlerInitParam(initParam);
	}

	/**
	 * Same three-level walk as visitInitParam; the header QName is resolved against the handler
	 * object rather than against a newly created object.
	 */
	public void visitSoapHeader(Element soapHeaderElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitSoapHeader called");
		}

		Element handlerElement = (Element) getParent(soapHeaderElement);

		Element webserviceDescriptionElement = (Element) getParent(getParent(getParent(soapHeaderElement)));

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		Element portComponentElement = (Element) getParent(getParent(soapHeaderElement));

		String portComponentName = getTextChild(portComponentElement, "port-component-name");

		PortComponent portComponent = (PortComponent) modelBuilder.modelLookup(new NameTypePredicate(portComponentName,
				PortComponent.class), webService);

		// Find the associated JAXRPCHandler object.

		String handlerName = getTextChild(handlerElement, "handler-name");

		JAXRPCHandler jaxrpcHandler = (JAXRPCHandler) modelBuilder.modelLookup(new NameTypePredicate(handlerName,
				JAXRPCHandler.class), portComponent);

		// Create the qualified name of this soap-header element.

		QName soapHeader = getQName(soapHeaderElement, jaxrpcHandler);

		// Each header gets its own wrapper; the handler collects them through addSOAPHeader.
		QNameWrapper soapHeaderWrapped = factory.createQNameWrapper();
		soapHeaderWrapped.putQName(soapHeader);

		// Add the soap-header qname to the jaxrpc-handler.

		jaxrpcHandler.addSOAPHeader(soapHeaderWrapped);
	}

	/**
	 * Same three-level walk as visitInitParam, then builds a SOAPRole for the found handler.
	 */
	public void visitSoapRole(Element soapRoleElement)
	{
		if (log.isDebugEnabled())
		{
			log.debug("visitSoapRole called");
		}

		Element handlerElement = (Element) getParent(soapRoleElement);

		Element webserviceDescriptionElement = (Element) getParent(getParent(getParent(soapRoleElement)));

		String webServiceName = getTextChild(webserviceDescriptionElement, "webservice-description-name");

		WebService webService = (WebService) modelBuilder.modelLookup(webServiceName, WebService.class);

		Element portComponentElement = (Element) getParent(getParent(soapRoleElement));

		String portComponentName = getTextChild(portComponentElement, "port-component-name");

		PortComponent portComponent = (PortComponent) modelBuilder.modelLookup(new NameTypePredicate(portComponentName,
				PortComponent.class), webService);

		// Find the associated JAXRPCHandler object.

		String handlerName = getTextChild(handlerElement, "handler-name");

		JAXRPCHandler jaxrpcHandler = (JAXRPCHandler) modelBuilder.modelLookup(new NameTypePredicate(handlerName,
				JAXRPCHandler.class), portComponent);

		// Create the soap-role.

		SOAPRole soapRole = factory.createSOAPRole();

		declareNamespaces(soapRoleElement, soapRole);

		// The role is the trimmed text content of the soap-role element itself, not of a child.
		soapRole.setRole(getTextTrim(soapRoleElement));

		// Add the soap-role to the jaxrpc-handler.

		jaxrpcHandler.addSOAPRole(soapRole);
	}

	/**
	 * Only NoClassDefFoundError is caught and logged, giving null; anything else thrown by
	 * factory.loadClass reaches the caller.
	 */
	public Class resolveClass(String className)
	{
		try
		{
			return factory.loadClass(className);
		} catch (java.lang.NoClassDefFoundError e)
		{
			log.error("Could not load class \"" + className + "\": " + e);
		}

		return null;
	}

	/**
	 * Dependency injection setter.
	 */
	public void setWebServicePortVerifier(WebServicePortVerifier webServicePortVerifier)
	{
		// Must be called before the first port-component visit.
		this.webServicePortVerifier = webServicePortVerifier;
	}

	/**
	 * Dependency injection setter.
	 */
	public void setWebServiceHandlerVerifier(WebServiceHandlerVerifier webServiceHandlerVerifier)
	{
		// Must be called before the first handler visit.
		this.webServiceHandlerVerifier = webServiceHandlerVerifier;
	}
}
