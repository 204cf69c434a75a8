/*
 * Visitor base that copies the namespace declarations written as attributes on an element into a
 * namespace model, creating each declaration through the shared factory.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.XMLNamespace;
import com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class m extends k implements l {

	public m(MetaModelFactory mf, ModelBuilder mb) {
		super(mf, mb);
	}

	protected void declareNamespaces(Element e, XMLNamespaceAwareNamespace ns) {
		NamedNodeMap m = e.getAttributes();
		for (int i = 0; i < m.getLength(); i++) {
			Node n = m.item(i);
			// A bare xmlns attribute declares the default namespace with an empty prefix; an
			// xmlns:p attribute declares prefix p, with both its name and URI set to the attribute
			// value.
			if ("xmlns".equals(n.getLocalName())) {
				XMLNamespace ref = factory.createXMLNamespace();
				ref.setPrefix("");
				ref.setURI(n.getNodeValue());
				ns.addNamespaceDeclaration(ref);
			} else if ("xmlns".equals(n.getPrefix())) {
				XMLNamespace ref = factory.createXMLNamespace();
				ref.setName(n.getNodeValue());
				ref.setPrefix(n.getLocalName());
				ref.setURI(n.getNodeValue());
				ns.addNamespaceDeclaration(ref);
			}
		}

	}
}
