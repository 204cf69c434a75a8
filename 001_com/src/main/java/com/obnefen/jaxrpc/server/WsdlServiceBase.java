package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.J2EEComponentReference;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.util.Util;
import com.obnefen.util.dir.DirHandle;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites WSDL and XSD documents so that service addresses and imported documents point at this
 * web application over HTTP.
 */
public abstract class WsdlServiceBase 
{
	private final static Category			log = Category.getInstance(WsdlServiceBase.class);

	/**
	 * Path prefix under which relative document references are served by the file servlet.
	 */
	protected final static String			PREFIX_STRING = "/serveFile";
	
	final static String JAXP_SCHEMA_LANGUAGE =
	    "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	
	final static String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema"; 

	
	protected WebConApplication webApp;
	protected PortComponent portComponent;
	protected WebService webService;
	
	/**
	 * Patch all imports in a WSDL document. Used to rewrite relative URIs into
	 * absolute HTTP locations served by the file servlet.
	 * 
	 * @param definition
	 */
	protected void patchIncludes(Definition definition, HttpServletRequest request, String baseURI)
	{
		Map imports = definition.getImports();
		Iterator importsit = imports.keySet().iterator();

		while (importsit.hasNext())
		{
			Vector importSubMap = (Vector) imports.get(importsit.next());
			Iterator subit = importSubMap.iterator();

			while (subit.hasNext())
			{
				Import im = (Import) subit.next();
				String newLocationURI = calculateNewLocationURI(im
						.getLocationURI(), baseURI);


				// Every import location becomes absolute: base URL of this port plus the
				// file-servlet path, even when the original location was already absolute.
				im.setLocationURI(calculateBaseURL(request, portComponent) + newLocationURI);
			}
		}
	}

	/**
	 * Patches all the service element to point to the servlet containing this
	 * code.
	 * 
	 * @param definition
	 */
	protected void patchServices(Definition definition, HttpServletRequest request)
	{
		Map services = definition.getServices();
		Iterator serviceit = services.keySet().iterator();

		Service service = null;
		Map ports = null;

		while (serviceit.hasNext())
		{
			service = (Service) services.get(serviceit.next());

			ports = service.getPorts();

			Iterator portItem = ports.keySet().iterator();
			Port port;

			while (portItem.hasNext())
			{
				port = (Port) ports.get(portItem.next());

				String portName = port.getName();
				PortComponent portComponent = findPortComponent(portName);
				
				// Ports without a matching port component keep their original address.
				if (portComponent == null) continue;
				
				Iterator extElemItr = port.getExtensibilityElements().iterator();
				while (extElemItr.hasNext())
				{
					ExtensibilityElement extElem = (ExtensibilityElement) extElemItr.next();
					if (extElem instanceof SOAPAddress)
					{
						SOAPAddress soapAddress = (SOAPAddress) extElem;
						String soapAddr = soapAddress.getLocationURI();
						// Each port's SOAP address is replaced with the URL of the servlet mapped
						// to that port component.
						soapAddress.setLocationURI(calculateBaseURL(request, portComponent));
					}
				}
				
				
			}
		}
	}

	/**
	 * Look through all of the types{} extensibility elements for defined xsd
	 * types and check if these have imports defined. If so make sure that they
	 * point to the fileservlet and not the direct file:// url.
	 * 
	 * @param definition
	 */
	@SuppressWarnings("deprecation")
	protected void patchTypes(Definition definition, HttpServletRequest request, String baseURI)
	{
		Types types = definition.getTypes();

		if (types != null)
		{
			List elements = types.getExtensibilityElements();
			Iterator elit = elements.iterator();

			while (elit.hasNext())
			{
				// The cast assumes every types extensibility element is an
				// UnknownExtensibilityElement; any other implementation fails here.
				UnknownExtensibilityElement unknown = (UnknownExtensibilityElement) elit.next();
				Element eb = unknown.getElement();

				if (eb.getLocalName().equals("schema"))
				{
					patchXSDSchema(eb, request, baseURI);
				}
			}
		}
	}

	/**
	 * Check if the document is a pure xsd document and send off for processing
	 * if so.
	 * 
	 * @param doc
	 */
	@SuppressWarnings("deprecation")
	protected void patchIncludes(Document doc, HttpServletRequest request, String baseUri)
	{
		Element root = doc.getDocumentElement();
		String eName = root.getLocalName();

		if (eName.equals("schema"))
		{
			patchXSDSchema(root, request, baseUri);
		}
	}

	/**
	 * Look for and rewrite includes to point to the FileServlet.
	 * 
	 * @param schema
	 */
	@SuppressWarnings("deprecation")
	protected void patchXSDSchema(Element schema, HttpServletRequest request, String baseURI)
	{
		NodeList nl = schema.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);

			// Only direct children of the schema element are checked; nested or deeper
			// import/include elements are left unchanged.
			if ("import".equals(n.getLocalName()) || "include".equals(n.getLocalName()))
			{
				NamedNodeMap attributes = n.getAttributes();

				for (int c = 0; c < attributes.getLength(); c++)
				{
					Node attr = attributes.item(c);

					if ("schemaLocation".equals(attr.getLocalName()))
					{
						String schemaLocation = attr.getNodeValue();
						String newLocationURI = calculateNewLocationURI(schemaLocation, baseURI);

						attr.setNodeValue(calculateBaseURL(request, portComponent) + newLocationURI);
					}
				}
			}
		}
	}


	/**
	 * Retrive the port component handle that corresponds to the WSDL file being
	 * generated.
	 * 
	 * @param wsdlPort
	 *            The name of the WSDL port.
	 * @return PortComponent The port component.
	 */
	@SuppressWarnings("unchecked")
	protected PortComponent findPortComponent(String wsdlPort)
	{
		PortComponent portComponent = null;
		
		PortComponent[] portComponents = (PortComponent[]) webService.selectModelElements(new TypePredicate(PortComponent.class), new PortComponent[0]);

		// If we only got one match, then return it !
		if (portComponents.length == 1)
		{
			return portComponents[0];
		}
		else
		// If there are more than one, then return the one with the corresponding
		// wsdl:port name, which is the only way to actually match the current WSDL
		// to the current PortComponent
		for (int i = 0; i < portComponents.length; i++)
		{
			QNameWrapper wsdlPortAttribute = portComponents[i].getWSDLPort();

			if (wsdlPortAttribute != null && wsdlPort.equals(wsdlPortAttribute.getLocalPart()))
			{
				portComponent = portComponents[i];
				break;
			}
		}

		// Null when several components exist and none has a matching wsdl-port local name.
		return portComponent;
	}

	/**
	 * Calculate the baseurl for the request triggering the generation of the
	 * wsdl.
	 * 
	 * @return String The URL that points to the servlet handling this
	 *         operation, in this webapp.
	 */
	protected String calculateBaseURL(HttpServletRequest request, PortComponent portComponent)
	{
		StringBuffer baseText = new StringBuffer();

		// The url to contact the webservice.
		String urlPattern = getUrlPattern(portComponent);

		boolean useHTTPS = useHTTPS(urlPattern);
		if (useHTTPS)
		{
			baseText.append("https://");
		}
		else
		{
			baseText.append("http://");
		}

		String hostHeader = null;
		if (request != null)
		{
			hostHeader = request.getHeader("Host");
		}

		// Without a Host header, for example when request is null, the URL uses the local host and
		// the first registered endpoint port of the right kind, falling back to 8443 or 8080.
		if (hostHeader == null)
		{
			// No Host header: use the local host and the registered endpoint ports.
			com.obnefen.eas.api.k.a[] endpoints = webApp.getRegisteredEndpoints();

			baseText.append(Util.getLocalHost());
			baseText.append(":");

			if (useHTTPS)
			{
				int tmp = getHTTPSPort(endpoints);
				if (tmp != -1)
				{
					baseText.append(tmp);
				}
				else
				{
					baseText.append("8443");
				}
			}
			else
			{
				int tmp = getHTTPPort(endpoints);
				if (tmp != -1)
				{
					baseText.append(tmp);
				}
				else
				{
					baseText.append("8080");
				}
			}
		}
		else
		{
			// The Host header already carries the port, if the client sent one, so no port is
			// appended.
			baseText.append(hostHeader);
		}

		if (request != null)
		{
			baseText.append(request.getContextPath());
		}
		else
		{
			baseText.append(webApp.getContextRoot());
		}

		baseText.append(urlPattern);

		return baseText.toString();
	}

	/**
	 * Returns the port of the first non-secure endpoint, or -1 if there is none.
	 */
	protected int getHTTPPort(com.obnefen.eas.api.k.a[] endpoints)
	{
		for (int i = 0; i < endpoints.length; i++)
		{
			if (!endpoints[i].isSecure())
			{
				return endpoints[i].getPort();
			}
		}

		return -1;
	}

	/**
	 * Returns the port of the first secure endpoint, or -1 if there is none.
	 */
	protected int getHTTPSPort(com.obnefen.eas.api.k.a[] endpoints)
	{
		for (int i = 0; i < endpoints.length; i++)
		{
			if (endpoints[i].isSecure())
			{
				return endpoints[i].getPort();
			}
		}

		return -1;
	}

	protected String getUrlPattern(PortComponent portComponent)
	{
		J2EEComponentReference j2eecr = portComponent.getServiceImplBeanRef();

		String servletName = null;

		if (j2eecr instanceof ServletReference)
		{
			servletName = ((ServletReference) j2eecr).getServletName();
		}
		else
		{
			// Fallback option.
			servletName = portComponent.getName() + "Servlet";
		}

		ServletMapping[] servletMappings = webApp.getServletMappings();
		String servletMapping = null;

		for (int i = 0; i < servletMappings.length; i++)
		{
			// If several mappings share the servlet name, the last one wins.
			if (servletMappings[i].getName().equals(servletName))
			{
				servletMapping = servletMappings[i].getURLPattern();
			}
		}

		// Normalised to start with "/", so "Svc" becomes "/Svc".
		return servletMapping.startsWith("/") ? servletMapping : ("/" + servletMapping);
	}

	/**
	 * Utility for checking if the resource is handled by a secure servlet.
	 * 
	 * @return boolean True if the resource should be published over https.
	 */
	protected boolean useHTTPS(String servletMapping)
	{
		// Now obtain the connection parameters. i.e.
		// Should the service be publishing secure HTTP (TLS/SSL) endpoints.
		SecurityConstraint[] sc = webApp.getSecurityConstraints();

		String transportGuarantee = null;

		for (int i = 0; i < sc.length; i++)
		{
			WebResourceCollection[] wrc = sc[i].getWebResourceCollections();

			for (int j = 0; j < wrc.length; j++)
			{
				String[] urlPatterns = wrc[j].getUrlPatterns();

				for (int a = 0; a < urlPatterns.length; a++)
				{
					if (servletMapping.equals(urlPatterns[a]))
					{
						transportGuarantee = sc[i].getTransportGuarantee();
					}
				}
			}
		}

		if (transportGuarantee == null)
		{
			transportGuarantee = "NONE";
		}

		// Any guarantee other than NONE, such as INTEGRAL or CONFIDENTIAL, selects https.
		if ("NONE".equals(transportGuarantee))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Generate a new location URI for a relative document reference, pointing
	 * at the file servlet. Absolute <code>http:</code>, <code>https:</code>
	 * and <code>file:</code> URIs are returned unchanged.
	 * 
	 * @param oldLocation
	 *            The old relative location URI.
	 * @param documentLocation
	 *            The location of the document containing the reference.
	 * @return String The new location URI.
	 */
	protected String calculateNewLocationURI(String oldLocation, String documentLocation)
	{
		if (oldLocation == null) 
			return null;
		
		if (oldLocation.startsWith("http:") || oldLocation.startsWith("https:") || oldLocation.startsWith("file:")) 
			return oldLocation;

		// The reference is resolved against the directory of the containing document: old "b.xsd"
		// with document "wsdl/a.wsdl" gives "/serveFile" + "wsdl" + "/" + "b.xsd" =
		// "/serveFilewsdl/b.xsd", and with document "a.wsdl" (no slash) gives "/serveFileb.xsd".
		int index = documentLocation.lastIndexOf("/");

		if (index != -1)
		{
			String tmp = documentLocation.substring(0, index);
			return PREFIX_STRING + tmp + "/" + oldLocation;
		}
		else
		{
			return PREFIX_STRING + oldLocation;
		}
	}

	/**
	 * Creates an instance of the WSDL reader and attmepts to load the file as
	 * WSDL.
	 * 
	 * @param dir
	 *            The top-handle to a dirhandle that the WSDL file resides in.
	 * @param wsdlFileLocation
	 *            The path relative to the dir.
	 * @return Definition The parsed WSDL definition.
	 */
	@SuppressWarnings("unchecked")
	protected Definition loadWSDLFile(DirHandle dir, String wsdlFileLocation) throws WSDLException
	{
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();

		// Verbose reader output follows this class's debug log level.
		if (log.isDebugEnabled())
		{
			// Enable speaking. 
			reader.setFeature("javax.wsdl.verbose", true);
		}
		else
		{
			reader.setFeature("javax.wsdl.verbose", false);
		}

		com.obnefen.jaxrpc.util.b.DirWSDLResolver wrappeddir = 
			new com.obnefen.jaxrpc.util.b.DirWSDLResolver(dir, wsdlFileLocation);
			
		// The file is read through a wrapper over the directory handle rather than a URL.
		return reader.readWSDL(new com.obnefen.jaxrpc.util.b.e(wrappeddir));
	}

	/**
	 * Creates an instance of the XSD reader and attmepts to load the file as
	 * XSD.
	 * 
	 * @param dir
	 *            The top-handle to a dirhandle that the XSD file resides in.
	 * @param xsdFileLocation
	 *            The path relative to the top-handle.
	 * @return Document The parsed document represented as DOM.
	 */
	protected Document loadXSDDocument(DirHandle dir, String xsdFileLocation)
	{
		Document doc = null;

	    DocumentBuilderFactory factory =
	        DocumentBuilderFactory.newInstance();
	    factory.setNamespaceAware(true);

	    // Parsers that do not support the schema-language attribute throw
	    // IllegalArgumentException; parsing then goes ahead without it.
	    try
	    {
	        factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	    } 
	    catch (IllegalArgumentException x) 
	    {
	    	// Schema language not supported by the parser; continue without it.
	    }

	    DocumentBuilder parser = null;
		
	    try
	    {
	        parser = factory.newDocumentBuilder();
	        com.obnefen.util.dir.Handle fileRef = dir.open(xsdFileLocation);
	        
	        // Only entries that can supply an input stream are parsed; any other entry leaves doc
	        // null.
	        if (fileRef instanceof com.obnefen.util.dir.FileHandle)
	        {
	            doc = parser.parse(((com.obnefen.util.dir.FileHandle)fileRef).getInputStream());
	        }
	    }
	    catch (Exception ex)
	    {
	    	log.error("Error parsing XSD file", ex);
	    }

	    // Null when the entry is not a readable file or parsing failed; the error is only logged.
	    return doc;
	}

}
