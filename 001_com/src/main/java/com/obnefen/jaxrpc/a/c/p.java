package com.obnefen.jaxrpc.a.c;

import javax.xml.namespace.QName;

/**
 * Writes QName values as "prefix:local". When written as an element the namespace is declared on
 * the writer, so the prefix is bound; null is written as nil.
 */
public class p extends OptionalValueWriter {

	private static final p instance = new p();

	public static p getInstance() {
		return instance;
	}

	protected p() {
	}

	public void writeValue(Object value, String localName, com.obnefen.jaxrpc.util.d.b writer, boolean isLiteral) {
		if (value instanceof QName) {
			QName qname = (QName) value;
			String prefix = writer.addNamespaceDeclaration(qname.getNamespaceURI());
			value = new QName(qname.getNamespaceURI(), qname.getLocalPart(), prefix);
		}
		super.writeValue(value, localName, writer, isLiteral);
	}

	/**
	 * Uses the prefix the QName carries; without one only the local part is written.
	 */
	public String getValueOf(Object value) {
		QName qname = (QName) value;
		String prefix = qname.getPrefix();
		if (prefix == null || prefix.length() == 0)
			return qname.getLocalPart();
		return prefix + ":" + qname.getLocalPart();
	}
}
