/*
 * Base for writers that turn a schema element into a DOM document through dump. A subclass calls
 * createDocument to start a new document from the builder made in the constructor, adds a root
 * element, then uses the append helpers to add child elements with text and attributes. QName
 * values are written as prefix:local. Each namespace seen for the first time gets an xmlns
 * declaration on the document element. Prefixes and their counter are kept per writer instance, in
 * ns2PrefixMap and nsPrefixCounter.
 */
package com.obnefen.jaxrpc.i.a.a;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractXmlWriter {
	private static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance (AbstractXmlWriter.class);

	protected Document doc;
	protected DocumentBuilder docBuilder;
	protected int nsPrefixCounter=1;
	protected Map ns2PrefixMap = new HashMap();

	public AbstractXmlWriter() {
		final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (Exception ex) {
			log.error ("Creating DocumentBuilder", ex);
		}
	}

	protected void createDocument() {
		doc = docBuilder.newDocument();
	}

	public abstract Document dump(com.obnefen.jaxrpc.f.e.SchemaElement def);

	protected void appendEmptyChild(Element node, String name)  {
		Element e = doc.createElement(name);
		node.appendChild(e);
	}

	protected void appendPCDataOpt(Element node, String name, String value)  {
		if (value != null)
			appendPCData(node, name, value);
	}

	protected void appendPCDataOpt(Element node, String name, Class value) {
		if (value != null)
			appendPCData(node, name, value);
	}

	protected void appendPCData(Element node, String name, String value) {
		Element e = doc.createElement(name);
		node.appendChild(e);
		e.appendChild(doc.createTextNode(value));
	}

	/**
	 * A null class still writes the element, with empty text; appendPCDataOpt skips the element
	 * instead.
	 */
	protected void appendPCData(Element node, String name, Class value) {
		if (value != null)
			appendPCData(node, name, value.getName());
		else
			appendPCData(node, name, "");
	}

	protected void appendPCData(Element node, String name, QName value) {
		appendPCData(node, name, calculateQNameRepresentation(value));
	}

	/**
	 * A namespace seen before reuses its mapped prefix. Otherwise the QName's own prefix is used,
	 * or the next generated one, which is then recorded and declared on the document element, so a
	 * root element must already exist. Example: the first unprefixed QName in urn:x with local
	 * part foo gets ns1, adds xmlns:ns1="urn:x" to the root and returns ns1:foo; a later QName in
	 * urn:x reuses ns1.
	 */
	protected String calculateQNameRepresentation(QName qName) {
        boolean exists= false;
        exists = ns2PrefixMap.containsKey(qName.getNamespaceURI());

		String prefix;
		if (exists) {
			prefix = (String)ns2PrefixMap.get(qName.getNamespaceURI());
		} else {
			if (qName.getPrefix() != null && qName.getPrefix().length() != 0) {
				prefix = qName.getPrefix();
			} else {
				prefix = getNextNSPrefix();
			}
			ns2PrefixMap.put(qName.getNamespaceURI(), prefix);
			appendAttribute(doc.getDocumentElement(), "xmlns:"+prefix, qName.getNamespaceURI());
		}
		if (prefix.length() == 0)
			return qName.getLocalPart();
		else
			return prefix+":"+qName.getLocalPart();
	}

	protected Element newElement(Element parent, String name) {
		Element e = doc.createElement(name);
		parent.appendChild(e);
		return e;
	}

	protected void appendAttribute(Element elem, String name, String value) {
		elem.setAttribute(name, value);
	}

	protected void appendAttribute(Element elem, String name, int value) {
		elem.setAttribute(name, ""+value);
	}

	protected void appendAttribute(Element elem, String name, QName value) {
		elem.setAttribute(name, calculateQNameRepresentation(value));
	}

	/**
	 * The counter starts at 1 and only grows, so generated prefixes run ns1, ns2 and so on, and
	 * none repeats within a writer.
	 */
	protected String getNextNSPrefix() {
		return new StringBuffer ("ns").append(nsPrefixCounter++).toString();
	}

}
