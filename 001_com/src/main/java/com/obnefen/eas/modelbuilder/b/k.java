/*
 * Base for the descriptor visitors: holds the metamodel factory and model builder that subclasses
 * share, and offers static DOM helpers that pass straight to XmlVisitor. The top-namespace methods
 * likewise forward to the model builder. getQName turns an element's trimmed text into a QName,
 * resolving a prefix first against declarations on that element and then against a given
 * namespace.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace;
import com.obnefen.eas.modelbuilder.ModelBuilder;
import com.obnefen.util.XmlVisitor;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class k implements l {

	public k(MetaModelFactory mf, ModelBuilder mb) {
		factory = mf;
		modelBuilder = mb;
	}

	public static String getTextChild(Element e, String name) {
		return XmlVisitor.getTextChild(e, name);
	}

	public static Element[] getChildren(Element e, String name) {
		return XmlVisitor.getChildren(e, name);
	}

	public static Element getParent(Element e) {
		return XmlVisitor.getParent(e);
	}

	public static Element getChild(Element e, String name) {
		return XmlVisitor.getChild(e, name);
	}

	public static String[] getTextChildren(Element e, String name) {
		return XmlVisitor.getTextChildren(e, name);
	}

	public static boolean getPresenseChild(Element e, String name) {
		return XmlVisitor.getPresenseChild(e, name);
	}

	public static String getTextChildTrim(Element e, String name) {
		return XmlVisitor.getTextChildTrim(e, name);
	}

	public static String getTextTrim(Element e) {
		return XmlVisitor.getTextTrim(e);
	}

	public void setTop(Namespace ns) {
		modelBuilder.setTop(ns);
	}

	public void addModelElementToTop(Namespace ns) {
		modelBuilder.addModelElementToTop(ns);
	}

	public ModelElement selectModelElementFromTop(Predicate pred) {
		return modelBuilder.selectModelElement(pred);
	}

	public static QName getQNameChild(Element e, String name,
			XMLNamespaceAwareNamespace ns) {
		Element childElement = getChild(e, name);
		if (childElement == null)
			return null;
		else
			return getQName(childElement, ns);
	}

	/**
	 * Example: text a:b on an element declaring xmlns:a as urn:a gives QName(urn:a, b, a); without
	 * that local declaration the prefix is looked up in ns, and if that also fails the prefix is
	 * dropped and QName(b) is returned.
	 */
	public static QName getQName(Element e, XMLNamespaceAwareNamespace ns) {
		NamedNodeMap m = e.getAttributes();
		Map refs = new HashMap();
		for (int i = 0; i < m.getLength(); i++) {
			Node n = m.item(i);
			// Only namespace-declaration attributes are kept, keyed by local name, which is the
			// declared prefix.
			if ("http://www.w3.org/2000/xmlns/".equals(n.getNamespaceURI()))
				refs.put(n.getLocalName(), n.getNodeValue());
		}

		String content = getTextTrim(e);
		String split[] = content.split(":");
		// Text that does not split into exactly two parts, such as b or a:b:c, becomes a QName of
		// the whole text with no namespace.
		if (split.length == 2) {
			String prefix = split[0];
			String localName = split[1];
			if (refs.containsKey(prefix))
				return new QName((String) refs.get(prefix), localName, prefix);
			String uri = ns.findNamespaceURIFromPrefix(prefix);
			if (uri != null)
				return new QName(uri, localName, prefix);
			else
				return new QName(localName);
		} else {
			return new QName(content);
		}
	}

	/**
	 * Only NoClassDefFoundError is caught here; it is logged and null is returned, while other
	 * throwables pass on to the caller.
	 */
	public Class resolveClass(String className) {
		try {
			return factory.loadClass(className);
		} catch (NoClassDefFoundError noclassdeffounderror) {
			log.error((new StringBuffer()).append("Could not load class \"")
					.append(className).append("\": ").append(
							noclassdeffounderror).toString());
		}
		return null;
	}

	protected MetaModelFactory factory;

	protected ModelBuilder modelBuilder;

	private static final Category log = Category.getInstance(k.class.getName());

}
