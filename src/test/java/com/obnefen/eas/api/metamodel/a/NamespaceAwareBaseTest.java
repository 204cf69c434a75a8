/*
 * Checks that namespace lookups on a port component fall back to the web service that owns it.
 */
package com.obnefen.eas.api.metamodel.a;

import junit.framework.TestCase;

/**
 * XML namespace prefixes declared in a webservices descriptor are resolved
 * through the enclosing elements, the innermost declaration winning.
 */
public class NamespaceAwareBaseTest extends TestCase {

	private XMLNamespaceImpl ns(String prefix, String uri) {
		XMLNamespaceImpl ns = new XMLNamespaceImpl();
		ns.setPrefix(prefix);
		ns.setURI(uri);
		return ns;
	}

	public void testPrefixIsResolvedThroughTheOwners() {
		WebServiceImpl service = new WebServiceImpl();
		PortComponentImpl port = new PortComponentImpl();
		service.addModelElement(port);
		service.addNamespaceDeclaration(ns("tns", "urn:shop"));
		service.addNamespaceDeclaration(ns("xsd", "http://www.w3.org/2001/XMLSchema"));
		port.addNamespaceDeclaration(ns("tns", "urn:shop:port"));

		// The port redeclares tns, so its own URI wins. xsd is declared only on the service and is
		// found there.
		assertEquals("urn:shop:port", port.findNamespaceURIFromPrefix("tns"));
		assertEquals("http://www.w3.org/2001/XMLSchema", port.findNamespaceURIFromPrefix("xsd"));
		// The reverse lookup finds the service's tns for urn:shop, even though the port binds tns
		// to another URI.
		assertEquals("tns", port.findPrefixFromNamespaceURI("urn:shop"));
		// A prefix that is declared nowhere gives null.
		assertNull(port.findNamespaceURIFromPrefix("soap"));
	}
}
