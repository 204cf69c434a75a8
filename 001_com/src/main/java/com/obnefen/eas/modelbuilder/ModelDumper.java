/*
 * Builds DOM documents that describe a module's model: the constructor prepares a DocumentBuilder,
 * a subclass's dump calls createDocument and then appends elements, text and attributes through
 * the helpers. QName values are written as prefix:local strings, with a namespace declaration
 * added to the root element the first time each namespace URI is met. A root element must
 * therefore exist before any QName is appended.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.J2EEModule;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dumps the model of a given module as a DOM document.
 */
public abstract class ModelDumper extends EmptyMetaModelVisitor
{
    private static final Category log = Category.getInstance(ModelDumper.class);

    /**
     * Null until createDocument runs; every append helper writes into it.
     */
    protected Document doc;
    protected DocumentBuilder docBuilder;
    protected int nsPrefixCounter=1;
    /**
     * Maps namespace URI to prefix and lives for the whole instance, so a URI is declared once per
     * dumper.
     */
    protected Map ns2PrefixMap = new HashMap();
    
    public ModelDumper()
    {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // A failure is only logged, leaving docBuilder null.
            docBuilder = documentBuilderFactory.newDocumentBuilder();            
        } catch (Exception ex)
        {
            log.error("Creating DocumentBuilder", ex);
        }            
    }
    
	protected void createDocument() {
		doc = docBuilder.newDocument();
	}

    abstract public Document dump(J2EEModule module); // Must be implemented by concrete subclasses
    
    // Helper methods for use by many subclasses
    
    protected void appendEmptyChild(Element parent, String name) {
		Element element = doc.createElement(name);
        parent.appendChild(element);
    }

	protected void appendPCDataOpt(Element parent, String name, String value) {
		if (value != null)
            appendPCData(parent, name, value);
	}
    
	protected void appendPCDataOpt(Element parent, String name, Class javaClass) {
		if (javaClass != null)
		    appendPCData(parent, name, javaClass.getName());
	}
	
	protected void appendPCData(Element parent, String name, String value) {
        Element element = doc.createElement(name);
        parent.appendChild(element);
        element.appendChild(doc.createTextNode(value));
    }

	/**
	 * Unlike appendPCDataOpt, a null class still yields an element, with empty text.
	 */
	protected void appendPCData(Element parent, String name, Class javaClass) {
        if (javaClass != null)
            appendPCData(parent, name, javaClass.getName());
        else
        	appendPCData(parent, name, "");
    }

	protected Element newElement(Element parent, String name) {
		Element element = doc.createElement(name);
        parent.appendChild(element);
        return element;
	}
    
	protected void appendAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
	}
	
	protected void appendPCData(Element parent, String name, QName value) {
		appendPCData(parent, name, calculateQNameRepresentation(value));
	}

	/**
	 * Example: a QName with URI "urn:a", local part "x" and no prefix, seen first, gets prefix
	 * "ns1", adds xmlns:ns1="urn:a" to the root and returns "ns1:x"; later QNames with "urn:a"
	 * reuse "ns1" even if they carry their own prefix.
	 */
	protected String calculateQNameRepresentation(QName query) {
		
		String prefix;
		boolean mapped = false;		
		if (ns2PrefixMap.containsKey(query.getNamespaceURI())) {
			mapped = true;
		}
		if (mapped) {
			prefix = (String) ns2PrefixMap.get(query.getNamespaceURI());
		} else {
			if ((query.getPrefix() == null) || (query.getPrefix().length() == 0)) {
				prefix = getNextNSPrefix();
			} else {
				prefix = query.getPrefix();
			}
			ns2PrefixMap.put(query.getNamespaceURI(), prefix);

			Element root = doc.getDocumentElement();
			appendAttribute(root, "xmlns:" + prefix, query.getNamespaceURI());
		}
		return prefix + ":" + query.getLocalPart();
	}

    /**
     * Post-increment: the first call returns "ns1" and leaves the counter at 2.
     */
    protected String getNextNSPrefix() {
		return "ns" + nsPrefixCounter++;
	}
}
