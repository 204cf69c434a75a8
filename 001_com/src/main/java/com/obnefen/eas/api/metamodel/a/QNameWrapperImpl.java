/*
 * Stores a qualified name as two strings and converts to and from QName.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;

import javax.xml.namespace.QName;

/**
 * Default implementation of QNameWrapper.
 */
public class QNameWrapperImpl extends a implements QNameWrapper {
	protected String localPart;
	protected String namespaceURI;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public QName asQName() {
		// Builds a new QName on each call. The QName constructor treats a null namespace as the
		// empty one and throws IllegalArgumentException for a null local part.
		return new QName(namespaceURI, localPart);
	}

	public String getLocalPart() {
		return localPart;
	}

	public void putQName(QName value) {
		// QName never reports a null namespace, so this stores "" rather than null. The prefix is
		// not kept.
		setNamespaceURI(value.getNamespaceURI());
		setLocalPart(value.getLocalPart());
	}

	public void setLocalPart(String localPart) {
		this.localPart = localPart;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}
}
