package com.obnefen.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a DOM element tree as XML, indenting nested elements.
 */
public class PrettyPrinter
{	
	/**
	 * Written once per nesting level before each element.
	 */
	String indent;
	/**
	 * Written between elements.
	 */
	String elementSeparator;
	
	
	public PrettyPrinter() {
		indent = "";
		elementSeparator = "";
	}
	
	
	public PrettyPrinter(String indent, String elementSeparator) 
	{
		this.indent = indent;
		this.elementSeparator = elementSeparator;
	}
	
	
	public void prettyPrint(Document document, Writer out) throws IOException{
		prettyPrint(document.getDocumentElement(), out, 0);
	}

	
	public void prettyPrint(Element element, Writer out) throws IOException
	{
		prettyPrint(element, out, 0);
	}
	
	
	void prettyPrint(Element element, Writer out, int level) throws IOException
	{
		writeIndent(out, level);
		
		Element[] children;

		out.write('<');
		out.write(element.getNodeName());
		
		// Print all of the attributes...
		
		for (Map.Entry entry: (Set<Map.Entry>) getAttributes(element).entrySet()) {
			out.write(' ');
			out.write((String) entry.getKey());
			out.write("=\"");
			out.write(((String) entry.getValue()).replaceAll("&","&amp;").replaceAll("\"","&quot;").replaceAll("<","&lt;"));
			out.write('"');
		}
		
		String text = getText(element);
		children = getChildren(element);
		
		if (children.length == 0 && (text == null || text.length() == 0)) {
			out.write("/>");
		}
		else {
			out.write('>');
			
			// Print data...
			if (text != null && text.length() != 0) {
				if (text.indexOf('<') != -1 || text.indexOf('&') != -1) {
					out.write("<![CDATA[");
					out.write(text.replaceAll("\\x5d\\x5d>", "]]>]]><![CDATA["));
					out.write("]]>");
				} else {
					out.write(text);
				}
			}
			
			if (children.length != 0) {
				for (int i=0; i<children.length; i++) 
				{
					out.write(elementSeparator);
					prettyPrint(children[i], out, level+1);
				}
				
				out.write(elementSeparator);
				writeIndent(out, level);
			}
			out.write("</");
			out.write(element.getNodeName());
			out.write('>');
		}
	}
	
	
	void writeIndent(Writer out, int level) throws IOException
	{
		for (int i=0; i<level; i++) out.write(indent);
	}

	
	/** Shorthand helper to get an element's character data. Interns result. */	
	public static String getText(Element node) {
		Node child = node.getFirstChild();
		if (child == null) return "";
		String value = child.getNodeValue();
		if (value == null) return "";
		return value.intern();
	}

	
	/**
	 * Shorthand helper to get an element's children that are elements.
	 * All other node types are left out of the resulting array.
	 */
	public static Element[] getChildren(Element node) {
		NodeList nodes = node.getChildNodes();
		ArrayList list = new ArrayList();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			
			list.add(n);
		}
		
		Element[] array = new Element[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Returns the element's attributes as a map of
	 * <code>String</code> to <code>String</code>. 
	 */	
	public static HashMap getAttributes(Element e) {
		HashMap attrs = new HashMap();

		// Store all of the element's attributes
		NamedNodeMap ats = e.getAttributes();
		int len = ats.getLength();
		for (int i = 0; i < len; i++) {
			Attr attr = (Attr) ats.item(i);
			attrs.put(attr.getName(), attr.getValue());
		}
		return attrs;
	}
	
}
