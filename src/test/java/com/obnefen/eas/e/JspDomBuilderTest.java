/*
 * parse reads a page from UTF-8 bytes through jsp2Dom, with a JSP compiler over an empty map and
 * an empty set, and the tests walk the children of the resulting document's root. A page that
 * cannot be built gives null instead of a document.
 */
package com.obnefen.eas.e;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A page in standard JSP syntax is read into its XML view, which the JSP compiler then visits.
 */
public class JspDomBuilderTest extends TestCase {

	/**
	 * Namespace that standard actions such as jsp:param carry in the XML view.
	 */
	static final String JSP_NS = "http://java.sun.com/JSP/Page";

	Document parse(String page) throws Exception {
		return JspDomBuilder.jsp2Dom(new ByteArrayInputStream(page.getBytes("UTF-8")), null, "t.jsp",
				new JspCompiler(null, new HashMap()), new HashSet());
	}

	/**
	 * The index counts every child node of the root, text nodes included, so the indexes in the
	 * tests depend on the exact page text.
	 */
	Element child(Document doc, int index) {
		NodeList l = doc.getDocumentElement().getChildNodes();
		return (Element) l.item(index);
	}

	public void testPageBecomesXmlView() throws Exception {
		Document doc = parse("<%@ page contentType=\"text/html; charset=UTF-8\" %><%-- gone --%>"
				+ "<% int x = 1; %>x=<%= x %>\n<%@ taglib prefix=\"c\" uri=\"urn:c\" %>"
				+ "<c:out value=\"${v}\"><jsp:param name=\"p\" value=\"<%= x %>\"/>\u00e9</c:out>");
		// The JSP comment leaves no node, so the scriptlet follows the directive at index 1.
		assertEquals("directive.page", child(doc, 0).getLocalName());
		assertEquals("text/html; charset=UTF-8", child(doc, 0).getAttribute("contentType"));
		assertEquals("scriptlet", child(doc, 1).getLocalName());
		assertEquals(" int x = 1; ", child(doc, 1).getFirstChild().getNodeValue());
		assertEquals("text", child(doc, 2).getLocalName());
		assertEquals("x=", child(doc, 2).getTextContent());
		assertEquals("expression", child(doc, 3).getLocalName());
		// The taglib directive becomes a namespace declaration on the root that binds prefix c to
		// its uri.
		assertEquals("urn:c", doc.getDocumentElement().getAttribute("xmlns:c"));
		Element tag = child(doc, 5);
		assertEquals("urn:c", tag.getNamespaceURI());
		assertEquals("out", tag.getLocalName());
		assertEquals("${v}", tag.getAttribute("value"));
		Element param = (Element) tag.getFirstChild();
		assertEquals(JSP_NS, param.getNamespaceURI());
		// A request-time expression in an action's attribute keeps its text without the angle
		// brackets.
		assertEquals("%= x %", param.getAttribute("value"));
		// the page encoding given in the directive applies to the rest of the page
		assertEquals("\u00e9", param.getNextSibling().getTextContent());
		assertEquals("t.jsp:2", tag.getAttribute("jsp:id"));
	}

	public void testUnclosedTagFailsThePage() throws Exception {
		// Both an unclosed body and a mismatched end tag make parse give null.
		assertNull(parse("<jsp:useBean id=\"b\" class=\"java.util.Date\"> body"));
		assertNull(parse("<%@ taglib prefix=\"c\" uri=\"urn:c\" %><c:if test=\"x\"></c:out>"));
	}
}
